// Stand-in for Alibaba's Baichuan trade SDK (not served by a registry): how a page is shown.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
}
