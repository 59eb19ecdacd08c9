/*
 * Checks two small rules. The port validator accepts no port or a value from 0 to 65535 inclusive,
 * and rejects anything else with the incorrect-port message. The conflict checker tells apart
 * conflict lists made only of port-forwarding rules from those that merely include one.
 */
package app.accounts

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.help.UiText
import com.server.auditor.ssh.client.vaults.conflicts.ConflictsArgData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PortAndConflictRulesTest {

    @Test
    fun portMustLieInTheInclusiveRangeAndMayBeLeftOut() {
        val validator = PortValidator()
        // null means the port was left out, which counts as valid. The edges 0 and 65535 are
        // accepted, while 65536 and -1 fall just outside the range.
        assertTrue(validator.validate(null).isValid)
        assertTrue(validator.validate(0).isValid)
        assertTrue(validator.validate(65535).isValid)
        val tooBig = validator.validate(65536)
        assertFalse(tooBig.isValid)
        assertEquals(UiText.StringResource(R.string.error_incorrect_port), tooBig.errorMessage)
        assertFalse(validator.validate(-1).isValid)
    }

    @Test
    fun portForwardingConflictsScreenOnlyForRuleOnlyConflicts() {
        // allRuleEntities holds only when every entry's class is RuleDBModel. containsRuleEntity
        // needs just one such entry, so an empty array gives false.
        val checker = SyncConflictRuleChecker()
        val rule = ConflictsArgData(1L, RuleDBModel::class.java)
        val snippet = ConflictsArgData(2L, SnippetDBModel::class.java)
        assertTrue(checker.allRuleEntities(arrayOf(rule, rule)))
        assertFalse(checker.allRuleEntities(arrayOf(rule, snippet)))
        assertTrue(checker.containsRuleEntity(arrayOf(snippet, rule)))
        assertFalse(checker.containsRuleEntity(emptyArray()))
    }
}
