/*
 * Holds a network interface's name, hardware address bytes and IP address string, each stored and
 * returned through plain accessors; the byte array is kept as the same reference it was given,
 * with no copy.
 */
package com.belnevel.symphony;

class NetworkInterfaceDesc {

    private String mName;
    private byte[] mMacAddress;
    private String mIP;

    public void setInterfaceName(String interfaceName)
    {
        mName = interfaceName;
    }

    public String getInterfaceName()
    {
        return mName;
    }

    public void setMacAddress(byte[] macAddress)
    {
        mMacAddress = macAddress;
    }

    public byte[] getMacAddress()
    {
        return mMacAddress;
    }

    public void setIPaddress(String ip)
    {
        mIP = ip;
    }

    public String getIPaddress()
    {
        return mIP;
    }
}
