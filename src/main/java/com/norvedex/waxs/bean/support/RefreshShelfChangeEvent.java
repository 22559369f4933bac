package com.norvedex.waxs.bean.support;

// 刷新书架列表
public class RefreshShelfChangeEvent {
  // 什么都不用填充，只要一个 Poster 调用就可以了~
}
