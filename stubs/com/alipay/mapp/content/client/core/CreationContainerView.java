// Stand-in for the content SDK's CreationContainerView: the layout a display puts into the caller's target view, holding its template's view.
package com.alipay.mapp.content.client.core;

import android.content.Context;
import android.widget.RelativeLayout;

public class CreationContainerView extends RelativeLayout {
    public CreationContainerView(Context context) {
        super(context);
    }
}
