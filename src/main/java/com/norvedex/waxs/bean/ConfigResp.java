/*
 * Reuses AdInfoResp.AdBean, so config entries share the shape of the ads/info entries.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * App config (GET /config): the ad positions to load into the ad cache.
 */
public class ConfigResp extends BaseBean {
    public List<AdInfoResp.AdBean> result;
}
