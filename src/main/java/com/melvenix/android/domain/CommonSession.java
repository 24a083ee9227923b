package com.melvenix.android.domain;

public class CommonSession {
}
