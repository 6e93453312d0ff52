// Stand-in for the content SDK's InitReq: what the client tells the content service at init.
package com.alipay.mapp.content.client.ipc.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitReq {
    public String deviceId;
    public String deviceTypeId;
    public String deviceProductKey;
    public String deviceSupplierId;
    public String mediascene;
    public List<String> adPosTypes = new ArrayList<>();
    public Map<String, String> extInfo = new HashMap<>();
    public String clientPackageName;
    public String contentAppId;
    public long adControllerSleepInterval;
    public long getAdBatchInterval;
    public long maxMaterialSize;
}
