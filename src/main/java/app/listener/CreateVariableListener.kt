package app.listener

/** Receives the variable (name, value) saved in CreateVariableFragment. */
fun interface CreateVariableListener {
    fun onVariableCreated(variable: Pair<String, String>)
}
