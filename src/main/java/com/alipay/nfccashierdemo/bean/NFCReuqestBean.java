/*
 * Mutable request holder that MainActivity fills and AlipayNFCManager turns into a BPaaS bundle.
 * The two enums carry the strings sent under the page and operateType keys, while the other fields
 * go into a JSON params string only when set.
 */
package com.alipay.nfccashierdemo.bean;

public class NFCReuqestBean {
    private PAGE page;
    private OperateType operateType;
    private String amount;
    /**
     * Boxed so null can mean not set: the manager adds showResultPage and enableSendHid to params
     * only when non-null, while false is still sent.
     */
    private Boolean showResultPage;
    private Boolean enableSendHid;
    private String tradeNo;
    /**
     * pid and merchantId are sent only when non-empty; MainActivity never sets them.
     */
    private String pid;
    private String merchantId;

    public PAGE getPage() {
        return page;
    }

    public void setPage(PAGE page) {
        this.page = page;
    }

    public OperateType getOperateType() {
        return operateType;
    }

    public void setOperateType(OperateType operateType) {
        this.operateType = operateType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Boolean getShowResultPage() {
        return showResultPage;
    }

    public void setShowResultPage(Boolean showResultPage) {
        this.showResultPage = showResultPage;
    }

    public Boolean getEnableSendHid() {
        return enableSendHid;
    }

    public void setEnableSendHid(Boolean enableSendHid) {
        this.enableSendHid = enableSendHid;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    @Override
    public String toString() {
        // Prints every field, nulls included, with string values in single quotes, for logging.
        return "NFCReuqestBean{" +
                "page=" + page +
                ", operateType=" + operateType +
                ", amount='" + amount + '\'' +
                ", showResultPage=" + showResultPage +
                ", enableSendHid=" + enableSendHid +
                ", tradeNo='" + tradeNo + '\'' +
                ", pid='" + pid + '\'' +
                ", merchantId='" + merchantId + '\'' +
                '}';
    }

    /**
     * getPage gives the value placed under the page key: nfc for NFC, scanCode for ScanCode.
     */
    public enum PAGE {
        NFC("nfc"), ScanCode("scanCode");

        PAGE(String page) {
            this.page = page;
        }

        private String page;

        public String getPage() {
            return page;
        }
    }

    /**
     * getOperateType gives the operateType bundle value, show or hide; MainActivity always sends
     * SHOW.
     */
    public enum OperateType {
        SHOW("show"), HIDE("hide");

        OperateType(String operateType) {
            this.operateType = operateType;
        }

        private String operateType;

        public String getOperateType() {
            return operateType;
        }
    }
}
