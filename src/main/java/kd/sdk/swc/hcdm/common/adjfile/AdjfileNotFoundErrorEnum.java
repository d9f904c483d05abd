/*
 * Why no salary adjustment file version was matched: the file does not exist, or none of its
 * versions covers the requested date.
 */
package kd.sdk.swc.hcdm.common.adjfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * 档案版本未匹配原因
 */
public enum AdjfileNotFoundErrorEnum {

    FILE_NOT_FOUND(new LocaleName("未找到定调薪档案。", "AdjfileNotFoundErrorEnum_0")),
    VERSION_NOT_FOUND(new LocaleName("没有匹配到有效的档案版本，请调整生失效日期。", "AdjfileNotFoundErrorEnum_1"));

    private final LocaleName localeName;

    AdjfileNotFoundErrorEnum(LocaleName localeName) {
        this.localeName = localeName;
    }

    public LocaleName getLocaleName() {
        return localeName;
    }

    /**
     * The reason text with its resource id, loaded in the current language by loadKDString.
     */
    public static class LocaleName {

        private final String text;
        private final String resourceId;

        LocaleName(String text, String resourceId) {
            this.text = text;
            this.resourceId = resourceId;
        }

        public String loadKDString() {
            return ResManager.loadKDString(text, resourceId, "swc-hcdm-sdk");
        }
    }
}
