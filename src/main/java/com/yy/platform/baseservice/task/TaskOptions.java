/*
 * Converts a caller's option Bundle into typed maps that AbstractTask pushes with every request: a
 * never-bind flag as a byte, a timeout as a long and the retry intervals as an object entry. The
 * timeout and each retry interval are raised to at least 1000. With a null Bundle all four maps
 * stay empty.
 */
package com.yy.platform.baseservice.task;

import android.os.Bundle;

import com.yy.platform.baseservice.marshal.MarshalObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TaskOptions {


    public static final String OPT_TIMOUTTS = "timeout";

    public static final String OPT_RETRYSTRATEGY = "retrystrategy";
    public static final String RET_COSTTS = "costts";
    public static final String OPT_NEVERBIND = "neverbind";
    public static final String OPT_NEEDBIND = "needbind";
    
    protected static class OptionObject extends MarshalObject {

        /**
         * TaskOption calls this only after its null check on the Bundle.
         */
        OptionObject(Bundle opt_extras) {
            retryStrategies = opt_extras.getIntegerArrayList(OPT_RETRYSTRATEGY);
            // A missing or empty list becomes an empty list rather than null, so marshall has a
            // collection to push in both branches.
            if ( retryStrategies == null || retryStrategies.size() == 0) {
            	retryStrategies = new ArrayList<Integer>();
            } else {
            	//检查retryStrategies中是否有比1s小的，小的改成1000
            	ArrayList<Integer> newRetryStrategies = new ArrayList<Integer>();
            	for ( int interval : retryStrategies ) {
            		// Each interval below 1000 is replaced: [500, 2000] becomes [1000, 2000].
            		if ( interval < 1000 ) {
            			interval = 1000;
            		}
            		newRetryStrategies.add(interval);
            	}
            	retryStrategies = newRetryStrategies;
            }
        }

        @Override
        public void marshall(ByteBuffer out) {
            super.marshall(out);
            pushCollection(retryStrategies, Integer.class);
        }

        protected ArrayList<Integer> retryStrategies;
    }

    protected static class TaskOption extends MarshalObject {

        public TaskOption(Bundle opt_bundle) {

            if ( opt_bundle != null ) {

                    // Stored only when the key is present; true is sent as 1 and false as 0.
                    if ( opt_bundle.containsKey(OPT_NEVERBIND) ) {
                        boolean bNeverBind = opt_bundle.getBoolean(OPT_NEVERBIND, false);
                        byteOptions.put(OPT_NEVERBIND, (byte)(bNeverBind ? 1 : 0));
                    }

                    if ( opt_bundle.containsKey(OPT_TIMOUTTS) ) {
                        long nTimeout = opt_bundle.getLong(OPT_TIMOUTTS, 0);
                        // Timeouts below 1000, including 0 or negative values, become 1000L: 300
                        // is sent as 1000, and 1500 as 1500.
                        if ( nTimeout >= 1000 ) {
                            longOptions.put(OPT_TIMOUTTS, nTimeout);
                        } else {
                            longOptions.put(OPT_TIMOUTTS, 1000L);
                        }
                    }

                // Added for any non-null Bundle, even one without a retry key, in which case it
                // holds an empty list.
                objectOptions.put(OPT_RETRYSTRATEGY, new OptionObject(opt_bundle));
            }

        }

        public void marshall(ByteBuffer out) {
            super.marshall(out);

            // The map order byte, long, string, object is fixed and must match the reader.
            pushMap(byteOptions, Byte.class);
            pushMap(longOptions, Long.class);
            pushMap(stringOptions, String.class);
            pushMap(objectOptions, OptionObject.class);
        }

        protected Map<String, Byte> byteOptions = new HashMap<String, Byte>();

        protected Map<String, Long> longOptions = new HashMap<String, Long>();

        protected Map<String, String> stringOptions = new HashMap<String, String>();

        protected Map<String, OptionObject> objectOptions = new HashMap<String, OptionObject>();
    }
}
