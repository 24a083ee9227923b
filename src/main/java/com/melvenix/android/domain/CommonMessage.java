package com.melvenix.android.domain;

public class CommonMessage {
}
