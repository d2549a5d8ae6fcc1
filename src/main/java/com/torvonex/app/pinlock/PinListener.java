package com.torvonex.app.pinlock;

public interface PinListener {
}
