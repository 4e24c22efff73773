/*
 * Holds one ad type's configuration, built through Builder: an on/off flag, the platform order as
 * a list, and per-platform app ids and sub ids as maps. The constructor copies the builder's
 * collections, so later builder calls do not change a built JConf. The getters return read-only
 * views.
 */
package com.ixdetro.adsdk.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单类广告的配置：是否开启、平台优先顺序、各平台 appId 与子位置 id。可序列化，便于本地保存。
 */
public final class JConf implements Serializable {
    private static final long serialVersionUID = 1L;

    private final boolean enable;
    /**
     * The fields are declared as concrete ArrayList and HashMap, which are Serializable, so the
     * whole object can be serialized for local storage.
     */
    private final ArrayList<String> sortData;
    private final HashMap<String, String> appData;
    private final HashMap<String, String> subData;

    private JConf(Builder builder) {
        enable = builder.enable;
        sortData = new ArrayList<>(builder.sortData);
        appData = new HashMap<>(builder.appData);
        subData = new HashMap<>(builder.subData);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Keeps the order in which addSortData was called, including duplicates. Writing to the
     * returned view throws UnsupportedOperationException.
     */
    public List<String> getPlatformSortData() {
        return Collections.unmodifiableList(sortData);
    }

    public Map<String, String> getPlatformAppData() {
        return Collections.unmodifiableMap(appData);
    }

    public Map<String, String> getPlatformSubData() {
        return Collections.unmodifiableMap(subData);
    }

    public static class Builder {
        /**
         * Defaults to false, so a config built without setEnable is disabled.
         */
        private boolean enable;
        private final List<String> sortData = new ArrayList<>();
        private final Map<String, String> appData = new HashMap<>();
        private final Map<String, String> subData = new HashMap<>();

        public Builder setEnable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public Builder addSortData(String sdkName) {
            sortData.add(sdkName);
            return this;
        }

        public Builder putAppData(String sdkName, String appId) {
            // Putting the same sdk name twice keeps only the later id; subData behaves the same
            // way.
            appData.put(sdkName, appId);
            return this;
        }

        public Builder putSubData(String sdkName, String subId) {
            subData.put(sdkName, subId);
            return this;
        }

        public JConf build() {
            return new JConf(this);
        }
    }
}
