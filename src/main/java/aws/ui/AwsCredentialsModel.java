/*
 * Immutable value holder for an AWS access key id, secret, region name and bucket name, with
 * value-based equality so two instances built from the same four strings compare and hash alike.
 * Any field may be null, and both equals and hashCode accept that.
 */
package aws.ui;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class AwsCredentialsModel {
    private final String accessKeyId;
    private final String secretToken;
    private final String regionName;
    private final String specificBucketName;

    public AwsCredentialsModel(String accessKeyId, String secretToken, String regionName, String specificBucketName) {
        this.accessKeyId = accessKeyId;
        this.secretToken = secretToken;
        this.regionName = regionName;
        this.specificBucketName = specificBucketName;
    }

    public final String getAccessKeyId() {
        return this.accessKeyId;
    }

    public final String getRegionName() {
        return this.regionName;
    }

    public final String getSecretToken() {
        return this.secretToken;
    }

    public final String getSpecificBucketName() {
        return this.specificBucketName;
    }

    /**
     * Compares fields in declaration order and returns on the first mismatch; Intrinsics.areEqual
     * treats two nulls as equal and a null against a non-null value as different.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AwsCredentialsModel)) {
            return false;
        }
        AwsCredentialsModel awsCredentialsModel = (AwsCredentialsModel) other;
        if (!Intrinsics.areEqual(this.accessKeyId, awsCredentialsModel.accessKeyId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.secretToken, awsCredentialsModel.secretToken)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.regionName, awsCredentialsModel.regionName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.specificBucketName, awsCredentialsModel.specificBucketName)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Null fields hash to 0, in line with the null-tolerant equals.
        int result = Objects.hashCode(this.accessKeyId);
        // Folds the four hashes with multiplier 31; with field hashes 1, 2, 3 and 4 this gives
        // ((1*31+2)*31+3)*31+4 = 31810, and larger values simply wrap in int arithmetic.
        return (((((result * 31) + Objects.hashCode(this.secretToken)) * 31) + Objects.hashCode(this.regionName)) * 31) + Objects.hashCode(this.specificBucketName);
    }

    public String toString() {
        return "AwsCredentialsModel(accessKeyId=" + this.accessKeyId + ", secretToken=" + this.secretToken + ", regionName=" + this.regionName + ", specificBucketName=" + this.specificBucketName + ")";
    }
}
