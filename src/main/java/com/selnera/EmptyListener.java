package com.selnera;

import app.parcel.StringTable;

/**
 * Always answers the callback with one fixed value and reports itself disabled.
 */
public class EmptyListener implements OaidSource {

    @Override
    public void requestOaid(IdCallback callback) {
        try{
            if(callback != null){
                callback.onResult(StringTable.get(1054379419));
            }
        } catch(Throwable t){
            Logger.log(t);
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
