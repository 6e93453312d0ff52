/*
 * Holds the client's tunable settings as public fields with built-in defaults. The private
 * constructor leaves Builder as the only way for outside code to create an instance. Builder owns
 * one instance, created in its constructor, and each setter writes one field and returns the
 * builder for chaining. Values are stored as given, with no range checks, and are read back
 * through plain getters or through the public fields themselves.
 */
package com.alipay.mapp.content.client.api;

import com.alibaba.fastjson.JSON;

public class ConfigParam {
    /**
     * These defaults apply to any field whose Builder setter is never called.
     */
    public long checkContentUpdateInterval = 10000;
    public boolean autoPlayBackupPlan = false;
    public long serviceGetAdBatchInterval = 600;
    public long serviceAdControllerSleepMs = 1000;
    /**
     * The product is computed in int arithmetic: 1024 * 1024 * 900 = 943,718,400. This is below
     * Integer.MAX_VALUE (2,147,483,647) and is then widened to long. A factor of 3000 in place of
     * 900 would overflow int before the widening.
     */
    public long serviceAdMaterialMaxSize = 1024 * 1024 * 900;
    public long minAdDuration = 2000;
    public int scaleDisplayAreaMaxSize = -1;
    public boolean enableAR = true;
    public int arFaceInThreshold = 2;
    public int arFaceOutThreshold = 1;
    public int arRenderInterval = 35;
    public int adDurationExtra = 500;
    public float videoMaxVolume = 1.0F;
    public boolean useExternalNebulaAppProvider = false;
    public float posterSwipeTriggerScale = 0.05F;
    public float posterSwipeIndicatorTopMargin = 0.775f;
    public float posterSwipeIndicatorDividerWidth = 0.0075f;
    public boolean enablePosterAnimation = true;
    public int posterSwipeAnimationDuration = 300;
    /**
     * Selects the branch taken in PosterImageView.getBitmapByPath. When false, each load decodes
     * afresh and is given the bitmap currently shown.
     */
    public boolean enableImageCache = true;
    /**
     * Evaluated in float division: 15f / 800f = 0.01875. Without the f suffixes, 15 / 800 would be
     * integer division and give 0.
     */
    public float posterBorderWidthRatio = 15f/800f;
    public boolean enableWebViewControlSwipe = false;

    /**
     * Private, so code outside this class gets an instance only through Builder.
     */
    private ConfigParam() {}

    public static class Builder {
        /**
         * Public and created once in the constructor, so callers can also change fields through it
         * without the setters. It is never replaced.
         */
        public ConfigParam param;
        public Builder() {
            param = new ConfigParam();
        }

        /**
         * Each setter writes its field unchecked and returns this builder, for example new
         * Builder().setMinAdDuration(3000).setEnableAR(false).build() leaves every other field at
         * its default.
         */
        public Builder setCheckContentUpdateInterval(long checkContentUpdateInterval) {
            param.checkContentUpdateInterval = checkContentUpdateInterval;
            return this;
        }

        public Builder setAutoPlayBackupPlan(boolean autoPlayBackupPlan) {
            param.autoPlayBackupPlan = autoPlayBackupPlan;
            return this;
        }

        public Builder setServiceGetAdBatchInterval(long serviceGetAdBatchInterval) {
            param.serviceGetAdBatchInterval = serviceGetAdBatchInterval;
            return this;
        }

        public Builder setServiceAdControllerSleepMs(long serviceAdControllerSleepMs) {
            param.serviceAdControllerSleepMs = serviceAdControllerSleepMs;
            return this;
        }

        public Builder setServiceAdMaterialMaxSize(long serviceAdMaterialMaxSize) {
            param.serviceAdMaterialMaxSize = serviceAdMaterialMaxSize;
            return this;
        }

        public Builder setMinAdDuration(long minAdDuration) {
            param.minAdDuration = minAdDuration;
            return this;
        }

        public Builder setScaleDisplayAreaMaxSize(int scaleDisplayAreaMaxSize) {
            param.scaleDisplayAreaMaxSize = scaleDisplayAreaMaxSize;
            return this;
        }

        public Builder setEnableAR(boolean enableAR) {
            param.enableAR = enableAR;
            return this;
        }

        public Builder setARFaceInThreshhold(int faceIn) {
            param.arFaceInThreshold = faceIn;
            return this;
        }

        public Builder setARFaceOutThreshhold(int faceOut) {
            param.arFaceOutThreshold = faceOut;
            return this;
        }

        public Builder setARRenderInterval(int renderInterval) {
            param.arRenderInterval = renderInterval;
            return this;
        }

        public Builder setADDurationExtra(int adDurationExtra){
            param.adDurationExtra = adDurationExtra;
            return this;
        }

        public Builder setVideoMaxVolume(float videoMaxVolume){
            param.videoMaxVolume = videoMaxVolume;
            return this;
        }

        public Builder setUseExternalNebuzlaAppProvider(boolean useNebulaAppProvider){
            param.useExternalNebulaAppProvider = useNebulaAppProvider;
            return this;
        }

        public Builder setPosterSwipeTriggerScale(float posterSwipeTriggerScale){
            param.posterSwipeTriggerScale = posterSwipeTriggerScale;
            return this;
        }

        public Builder setPosterSwipeIndicatorTopMargin(float posterSwipeIndicatorTopMargin){
            param.posterSwipeIndicatorTopMargin = posterSwipeIndicatorTopMargin;
            return this;
        }

        public Builder setPosterSwipeIndicatorDividerWidth(float posterSwipeIndicatorDividerWidth){
            param.posterSwipeIndicatorDividerWidth = posterSwipeIndicatorDividerWidth;
            return this;
        }

        public Builder setEnablePosterAnimation(boolean enablePosterAnimation){
            param.enablePosterAnimation = enablePosterAnimation;
            return this;
        }

        public Builder setPosterSwipeAnimationDuration(int posterSwipeAnimationDuration){
            param.posterSwipeAnimationDuration = posterSwipeAnimationDuration;
            return this;
        }

        public Builder setEnableImageCache(boolean enableImageCache){
            param.enableImageCache = enableImageCache;
            return this;
        }

        public Builder setPosterBorderWidthRatio(float posterBorderWidthRatio){
            param.posterBorderWidthRatio = posterBorderWidthRatio;
            return this;
        }

        public Builder setEnableWebViewControlSwipe(boolean enableWebViewControlSwipe){
            param.enableWebViewControlSwipe = enableWebViewControlSwipe;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy. Setter calls made on this builder after
         * build still change the returned object, and calling build twice yields the same object.
         */
        public ConfigParam build() {
            return param;
        }
    }

    /**
     * Getters return the stored values unchanged. The boolean ones mix the get, whether and is
     * prefixes, so callers must use each name as declared.
     */
    public long getCheckContentUpdateInterval() {
        return checkContentUpdateInterval;
    }

    public boolean getAutoPlayBackupPlan() {
        return autoPlayBackupPlan;
    }

    public long getServiceGetAdBatchInterval() {
        return serviceGetAdBatchInterval;
    }

    public long getServiceAdControllerSleepMs() {
        return serviceAdControllerSleepMs;
    }

    public long getServiceAdMaterialMaxSize() {
        return serviceAdMaterialMaxSize;
    }

    public long getMinAdDuration() {
        return minAdDuration;
    }

    public int getScaleDisplayAreaMaxSize() {
        return scaleDisplayAreaMaxSize;
    }

    public boolean getWhetherEnableAR(){
        return enableAR;
    }

    public int getARFaceInThreshold(){
        return arFaceInThreshold;
    }

    public int getARFaceOutThreshold(){
        return arFaceOutThreshold;
    }

    public int getARRenderInterval(){
        return arRenderInterval;
    }

    public int getAdDurationExtra(){
        return adDurationExtra;
    }

    public float getVideoMaxVolume(){
        return videoMaxVolume;
    }

    public boolean getUseExternalNebulaAppProvider(){
        return useExternalNebulaAppProvider;
    }

    public float getPosterSwipeIndicatorTopMargin() {
        return posterSwipeIndicatorTopMargin;
    }

    public float getPosterSwipeTriggerScale() {
        return posterSwipeTriggerScale;
    }

    public float getPosterSwipeIndicatorDividerWidth() {
        return posterSwipeIndicatorDividerWidth;
    }

    public boolean whetherEnablePosterAnimation(){
        return enablePosterAnimation;
    }

    public int getPosterSwipeAnimationDuration() {
        return posterSwipeAnimationDuration;
    }

    public boolean whetherEnableImageCache() {
        return enableImageCache;
    }

    public float getPosterBorderWidthRatio() {
        return posterBorderWidthRatio;
    }

    public boolean isEnableWebViewControlSwipe() {
        return enableWebViewControlSwipe;
    }
    @Override
    public String toString() {
        // Built from the current field values on each call through fastjson, so the string
        // reflects any change made after build.
        return JSON.toJSONString(this);
    }
}
