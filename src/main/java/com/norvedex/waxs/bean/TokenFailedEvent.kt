package com.norvedex.waxs.bean

//token失效
class TokenFailedEvent
