/*
 * Checks that the mappers turn the protobuf bulk account reply into the app's account,
 * subscription, trial, team and access-object models. Each test builds a full reply, round-trips
 * it through its byte form so fields arrive as they would off the network, and compares the mapped
 * results. Proto fields that wire never sets come out as defaults, meaning empty strings, 0 and
 * false, which is why the expected models are full of them. The team's encryption schema number is
 * the only input the tests vary.
 */
package account

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.BulkAccountOuterClass
import unnamed.BulkAccountV2OuterClass
import unnamed.EncryptionSchema

class BulkAccountMappersTest {

    /**
     * Kept as a builder so both the account and the subscription can take it; each
     * setCurrentPeriod builds its own message from it.
     */
    private val period = BulkAccountOuterClass.CurrentPeriod.newBuilder().setFrom("2026-12-01").setUntil("2027-01-01")

    /** A bulk account as the server sends it: built, written to bytes and read back. */
    private fun wire(schemaNumber: Int): BulkAccountV2OuterClass.BulkAccountV2 =
        BulkAccountV2OuterClass.BulkAccountV2.parseFrom(
            BulkAccountV2OuterClass.BulkAccountV2.newBuilder()
                .setAccount(
                    BulkAccountV2OuterClass.AccountV2.newBuilder().setId(7).setUserId(70).setEmail("ada@example.com")
                        .setProMode(true).setPlanType("Pro").setUserType("individual").setNow("2026-12-14")
                        .setExpiredScreenType(BulkAccountV2OuterClass.AccountV2.ExpiredScreenType.TEAM)
                        .setFeatureToggles(BulkAccountV2OuterClass.AccountV2.FeatureToggles.newBuilder().addEnabled("ai"))
                        .setCurrentPeriod(period)
                )
                .setSubscription(
                    BulkAccountV2OuterClass.SubscriptionV2.newBuilder().setAutoRenew(true).setPlatform("android")
                        .setPlanType(BulkAccountV2OuterClass.SubscriptionV2.PlanType.PREMIUM)
                        .setStatus(BulkAccountV2OuterClass.SubscriptionV2.Status.CANCELED).setCurrentPeriod(period)
                )
                .setTrial(BulkAccountV2OuterClass.TrialV2.newBuilder().setIsActive(true).setValidUntil("2026-12-28").setTrialType("pro"))
                .setTeam(
                    BulkAccountOuterClass.Team.newBuilder().setId(3).setOwner("grace@example.com").setName("Ops")
                        .setMembersCount(2).addTeamPermissions("share").setEncryptionSchemaValue(schemaNumber)
                )
                .addAccessObjects(
                    BulkAccountV2OuterClass.AccessObject.newBuilder().setTitle("Vault")
                        .setPeriod(BulkAccountV2OuterClass.Period.newBuilder().setStart("s").setEnd("e"))
                )
                .build().toByteArray()
        )

    @Test
    fun bulkAccountMapsToTheAppModels() {
        // v5 is the schema that maps through as the text "v5".
        val bulk = wire(EncryptionSchema.v5.number)

        // Only part of the account is asserted; the id, plan type, user type and date set in wire
        // are not checked here.
        val account = AccountMapper.toAccount(bulk.account)
        assertEquals(70, account.userId)
        assertEquals("ada@example.com", account.email)
        assertTrue(account.proMode)
        // The enum comes through as its constant name.
        assertEquals("TEAM", account.expiredScreenType)
        assertEquals(listOf("ai"), account.featureToggles.enabled)
        assertEquals(CurrentPeriod("2026-12-01", "2027-01-01"), account.currentPeriod)

        // The PREMIUM plan and CANCELED status arrive as their enum names, and every subscription
        // field wire leaves unset maps to an empty string or false.
        assertEquals(
            TeamSubscriptionInfo("PREMIUM", false, true, false, false, false, "", "android", "", CurrentPeriod("2026-12-01", "2027-01-01"), "", "", "CANCELED", ""),
            SubscriptionMapper.toSubscription(bulk.subscription),
        )
        // The two trial strings wire does not set map to empty strings.
        assertEquals(TrialResponse2(true, "2026-12-28", "", "", "pro"), TrialMapper.toTrial(bulk.trial))
        // Team fields that wire does not set map to 0, false or an empty string, and the schema
        // number becomes the text "v5".
        assertEquals(
            TeamInfo(3, "grace@example.com", "", 0, false, 2, 0, "Ops", false, listOf("share"), "v5"),
            TeamInfoMapper.toTeamInfo(bulk.team),
        )

        // Index 0 is the single access object wire adds.
        val accessObject = AccessObjectMapper.toAccessObject(bulk.getAccessObjects(0))
        assertEquals(PeriodResponse("s", "e"), accessObject.period)
        assertEquals("Vault", accessObject.title)
    }

    @Test
    fun teamSchemaOtherThanV5CollapsesToV3() {
        // A schema number this app does not know arrives as UNRECOGNIZED.
        val team = TeamInfoMapper.toTeamInfo(wire(9).team)

        // Every value but the last matches the first test, so only the schema shows the fallback:
        // an unknown number becomes "v3".
        assertEquals(TeamInfo(3, "grace@example.com", "", 0, false, 2, 0, "Ops", false, listOf("share"), "v3"), team)
    }
}
