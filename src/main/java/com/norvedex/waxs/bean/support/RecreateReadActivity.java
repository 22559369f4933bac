package com.norvedex.waxs.bean.support;

// 界面重新
public class RecreateReadActivity {
    // 什么都不用填充，只要一个 Poster 调用就可以了~
}
