/*
 * Empty marker interface implemented by FightInBloodMain; it declares nothing.
 */
package com.tencent.tmgp.rxgd;

public interface SDKConstants {
}
