package com.sybenex.fuxing.im.view;

/**
 * 列表分页管理（群列表只声明了它，分页由接口的 index 参数完成）
 */
public class PaginationListViewManager<T> {
}
