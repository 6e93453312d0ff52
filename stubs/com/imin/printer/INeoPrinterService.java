// Stand-in for the iMin printer service interface: only named as a type by the app.
package com.imin.printer;

public interface INeoPrinterService {
}
