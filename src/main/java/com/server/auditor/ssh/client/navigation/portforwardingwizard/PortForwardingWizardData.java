/*
 * Holds the fields the wizard steps fill in. It is a mutable object that steps change in place and
 * put in the next step's arguments. As a Parcelable it travels in navigation bundles:
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, used by CREATOR,
 * reads them back in that same order. Primitive fields default to 0 or false, except
 * idOfExistRule, which starts at -1, and ruleCreatedByWizard, which starts true; the reference
 * fields start null.
 */
package com.server.auditor.ssh.client.navigation.portforwardingwizard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the port-forwarding wizard steps collect for one rule, handed from step to step in the
 * navigation arguments. Type 0 is a local rule, 1 a remote rule and 2 a dynamic (SOCKS) rule.
 */
public class PortForwardingWizardData implements Parcelable {

    private int portForwardingType;
    /** The id of the rule being edited, -1 for a new rule. */
    private long idOfExistRule = -1L;
    private boolean openToEditExistRule;
    private String ruleLabel;
    private int localPortNumber;
    private String bindAddress;
    /**
     * This is a boxed Long, so it may be null, and writeValue and readValue keep a null across
     * parcelling, which writeLong could not.
     */
    private Long intermediateHostId;
    private String destinationAddress;
    private int destinationPortNumber;
    private Long initialEncryptedWith;
    private Long targetEncryptedWith;
    /**
     * A new object starts marked as created by the wizard and stays so unless
     * setRuleCreatedByWizard(false) is called.
     */
    private boolean ruleCreatedByWizard = true;

    public PortForwardingWizardData() {
    }

    /**
     * Only the type is set here; idOfExistRule stays -1 and ruleCreatedByWizard stays true from
     * their initialisers.
     */
    public PortForwardingWizardData(int portForwardingType) {
        this.portForwardingType = portForwardingType;
    }

    public int getPortForwardingType() { return portForwardingType; }
    public void setPortForwardingType(int portForwardingType) { this.portForwardingType = portForwardingType; }
    public long getIdOfExistRule() { return idOfExistRule; }
    public void setIdOfExistRule(long idOfExistRule) { this.idOfExistRule = idOfExistRule; }
    public boolean isOpenToEditExistRule() { return openToEditExistRule; }
    public void setOpenToEditExistRule(boolean openToEditExistRule) { this.openToEditExistRule = openToEditExistRule; }
    public String getRuleLabel() { return ruleLabel; }
    public void setRuleLabel(String ruleLabel) { this.ruleLabel = ruleLabel; }
    public int getLocalPortNumber() { return localPortNumber; }
    public void setLocalPortNumber(int localPortNumber) { this.localPortNumber = localPortNumber; }
    public String getBindAddress() { return bindAddress; }
    public void setBindAddress(String bindAddress) { this.bindAddress = bindAddress; }
    public Long getIntermediateHostId() { return intermediateHostId; }
    public void setIntermediateHostId(Long intermediateHostId) { this.intermediateHostId = intermediateHostId; }
    public String getDestinationAddress() { return destinationAddress; }
    public void setDestinationAddress(String destinationAddress) { this.destinationAddress = destinationAddress; }
    public int getDestinationPortNumber() { return destinationPortNumber; }
    public void setDestinationPortNumber(int destinationPortNumber) { this.destinationPortNumber = destinationPortNumber; }
    public Long getInitialEncryptedWith() { return initialEncryptedWith; }
    public void setInitialEncryptedWith(Long initialEncryptedWith) { this.initialEncryptedWith = initialEncryptedWith; }
    public Long getTargetEncryptedWith() { return targetEncryptedWith; }
    public void setTargetEncryptedWith(Long targetEncryptedWith) { this.targetEncryptedWith = targetEncryptedWith; }
    public boolean getRuleCreatedByWizard() { return ruleCreatedByWizard; }
    public void setRuleCreatedByWizard(boolean ruleCreatedByWizard) { this.ruleCreatedByWizard = ruleCreatedByWizard; }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding a field means adding
     * it at the same place in both methods, or every later field reads the wrong data.
     */
    protected PortForwardingWizardData(Parcel in) {
        portForwardingType = in.readInt();
        idOfExistRule = in.readLong();
        // Booleans are stored as ints: writeToParcel writes only 1 or 0, and any non-zero value
        // reads back as true.
        openToEditExistRule = in.readInt() != 0;
        ruleLabel = in.readString();
        localPortNumber = in.readInt();
        bindAddress = in.readString();
        // readValue returns null for a null written by writeValue, and the cast to Long keeps that
        // null.
        intermediateHostId = (Long) in.readValue(Long.class.getClassLoader());
        destinationAddress = in.readString();
        destinationPortNumber = in.readInt();
        initialEncryptedWith = (Long) in.readValue(Long.class.getClassLoader());
        targetEncryptedWith = (Long) in.readValue(Long.class.getClassLoader());
        ruleCreatedByWizard = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(portForwardingType);
        dest.writeLong(idOfExistRule);
        dest.writeInt(openToEditExistRule ? 1 : 0);
        dest.writeString(ruleLabel);
        dest.writeInt(localPortNumber);
        dest.writeString(bindAddress);
        dest.writeValue(intermediateHostId);
        dest.writeString(destinationAddress);
        dest.writeInt(destinationPortNumber);
        dest.writeValue(initialEncryptedWith);
        dest.writeValue(targetEncryptedWith);
        dest.writeInt(ruleCreatedByWizard ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<PortForwardingWizardData> CREATOR = new Creator<PortForwardingWizardData>() {
        @Override
        public PortForwardingWizardData createFromParcel(Parcel in) {
            return new PortForwardingWizardData(in);
        }

        @Override
        public PortForwardingWizardData[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
            return new PortForwardingWizardData[size];
        }
    };
}
