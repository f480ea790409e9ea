package com.tencent.tmgp.rxgd;

public abstract interface SDKConstants {
}
