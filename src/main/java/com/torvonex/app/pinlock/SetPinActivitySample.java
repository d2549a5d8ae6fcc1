package com.torvonex.app.pinlock;

public class SetPinActivitySample extends SetPinActivity {

}
