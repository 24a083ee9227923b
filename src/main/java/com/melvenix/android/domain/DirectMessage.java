package com.melvenix.android.domain;

public class DirectMessage {
}
