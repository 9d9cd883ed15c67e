/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (org.ksoap2.serialization): dotNet puts the
 * parameters in the method's namespace, getResponse() gives the reply's first result value.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected boolean qualifiedChildren() {
        return dotNet;
    }

    public Object getResponse() {
        return bodyIn;
    }
}
