package com.melvenix.android.domain;

public class Dialog1Msg3BtnModel {
}
