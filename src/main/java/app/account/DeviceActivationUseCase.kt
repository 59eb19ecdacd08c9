/*
 * Builds a mobile device description and sends it as the activation status, blocking the calling
 * thread until the repository answers.
 */
package app.account

import app.device.MobileDeviceProvider
import app.sync.DeviceActivationRepository
import kotlinx.coroutines.runBlocking

class DeviceActivationUseCase(
        private val deviceInfoRepository: MobileDeviceProvider,
        private val deviceActivationPutApiRepository: DeviceActivationRepository
) {
    fun fetchActivationStatus(): Int {
        val device = deviceInfoRepository.createMobileDevice()
        return runBlocking {
            // Success and Failed both return the code they carry, so callers must read the number
            // to tell them apart; any other result variant yields -1.
            when (val result = deviceActivationPutApiRepository.setActivationStatus(device)) {
                is DeviceActivationRepository.ActivationResult.Success -> {
                    result.code
                }
                is DeviceActivationRepository.ActivationResult.Failed -> {
                    result.code
                }
                else -> {
                    -1
                }
            }
        }
    }
}
