package com.melvenix.android.ui.agvoice;

public class JoinEvent {
}
