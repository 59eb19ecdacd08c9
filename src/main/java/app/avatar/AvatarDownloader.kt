package app.avatar

import app.sync2.AvatarCache
import kotlinx.coroutines.runBlocking

/**
 * Downloads avatars from the API and caches them.
 *
 * @property downloadUserAvatarApiRepository downloads an avatar from the API.
 * @property avatarsCacheRepository saves the downloaded avatar to the application cache.
 */
class AvatarDownloader(
    private val downloadUserAvatarApiRepository: DownloadUserAvatarApiRepository,
    private val avatarsCacheRepository: AvatarCache
) {
    /**
     * Downloads an avatar from the API and adds it to the [avatarsCacheRepository].
     * @param avatarId the ID of the avatar to be downloaded.
     */
    private suspend fun downloadAndCache(avatarId: Long) {
        // An id of 0 is neither downloaded nor cached.
        if (avatarId == 0L) return
        // The same narrowed id keys both the download and the cache entry.
        when (val result = downloadUserAvatarApiRepository.download(avatarId.toInt())) {
            is DownloadUserAvatarApiRepository.Result.Success ->
                avatarsCacheRepository.saveAvatar(avatarId.toInt(), result.bytes)
            is DownloadUserAvatarApiRepository.Result.Failure ->
                avatarsCacheRepository.saveAvatar(avatarId.toInt(), null)
            else -> Unit
        }
    }

    fun scheduleDownload(avatarId: Long) {
        // Blocks the calling thread until the download and cache write finish.
        runBlocking {
            downloadAndCache(avatarId)
        }
    }
}
