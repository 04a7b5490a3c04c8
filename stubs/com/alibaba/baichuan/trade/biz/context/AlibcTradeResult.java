// Stand-in for Alibaba's Baichuan trade SDK (not served by a registry): the result of a trade.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
