package app.quaviria

import com.server.auditor.ssh.client.models.HostBucketWrapper

/** An S3 bucket row of the bucket list. */
class BucketListItem(val bucket: HostBucketWrapper)
