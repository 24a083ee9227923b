package com.melvenix.android.domain;

public class Dialog1Icon2Msg1BtnModel {
}
