package com.server.auditor.ssh.client.synchronization.api.models.changepassword

/** One of the user's entities, encrypted again with the new password's keys, as a password change sends it. */
interface EntityChangePasswordModel
