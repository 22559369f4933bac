/*
 * Stand-in for the Pangle open ad SDK (com.bytedance.sdk.openadsdk), no real service: with only
 * the members the app calls. Every ad load answers through its error callback that no ad is
 * available, so no ad object is ever handed out.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private String codeId;

    private AdSlot() {
    }

    public String getCodeId() {
        return codeId;
    }

    /** An ad request; only the code id is kept (it names the slot in the "no ad" answer). */
    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
