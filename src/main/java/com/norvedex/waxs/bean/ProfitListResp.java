/*
 * Reuses WalletRecordResp.Record, so each reward reads through title, coin, type and create_time.
 */
package com.norvedex.waxs.bean;

import java.util.List;

/**
 * Reading profit list (book/profit_list): one page of the reading rewards, entries shaped as the
 * wallet's coin records.
 */
public class ProfitListResp extends BaseBean {
    public List<WalletRecordResp.Record> result;
}
