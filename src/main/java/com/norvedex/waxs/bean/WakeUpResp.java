package com.norvedex.waxs.bean;

/**
 * Wake-up call (app/shareParamsConfig/open); nothing in the app reads more than the envelope.
 */
public class WakeUpResp extends BaseBean {
}
