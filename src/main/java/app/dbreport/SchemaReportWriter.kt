package app.dbreport

import android.content.Context
import app.logging.ErrorLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/**
 * Saves database schema reports to the file system.
 */
class SchemaReportWriter {
    /**
     * Returns the path to the database schema reports folder.
     *
     * @param context the application context.
     */
    private fun getReportDirectory(context: Context): File {
        // getDir creates the directory if it is missing, with private access.
        return context.getDir("database_schema_reports", Context.MODE_PRIVATE)
    }

    /**
     * Returns a [File] object representing the report file on the file system.
     * File existence is not checked.
     * If the report file cannot be created, an error is logged and null is returned.
     *
     * @param directory the directory containing the report file.
     * @param fileName the name of the report file, returned by [getReportFileName].
     */
    private fun createReportFile(directory: File, fileName: String) = try {
        File(directory, fileName)
    } catch (e: NullPointerException) {
        ErrorLogger.log("[Developer error] Cannot create the report file because of: $e")
        null
    }

    /**
     * Returns true if the report file exists or false if it doesn't exist.
     * If the file existence check fails, an error is logged and false is returned.
     *
     * @param file the report file.
     */
    private fun reportFileExists(file: File) = try {
        // A denied check is reported as the file not existing.
        file.exists()
    } catch (e: SecurityException) {
        ErrorLogger.log("Cannot check if the report file exists because of: $e")
        false
    }

    /**
     * Writes the report [content] to the file.
     * If the report cannot be written, an error is logged and false is returned.
     *
     * @param file the report file.
     * @param content the contents of the report.
     */
    private suspend fun writeReport(file: File, content: String) = withContext(Dispatchers.IO) {
        try {
            // Replaces any existing file contents, and use closes the writer even when writing
            // throws.
            file.bufferedWriter().use {
                it.write(content)
            }
            true
        } catch (e: IOException) {
            ErrorLogger.log("Cannot write database schema inconsistency report to file because of: $e")
            false
        }
    }

    /**
     * Returns the report file name containing the database schema version.
     */
    fun getReportFileName(): String {
        // The version is part of the name, so "database_schema_report_v828.log" is looked up and
        // written, and files from other versions are not.
        val databaseSchemaVersion = 828
        return "database_schema_report_v${databaseSchemaVersion}.log"
    }

    /**
     * Save the report [content] to a file.
     * Returns `true` if the report was written to the file or `false` if an error occurred.
     *
     * @param context the application context.
     * @param content the contents of the report.
     */
    suspend fun saveReport(context: Context, content: String): Boolean {
        val reportFileName = getReportFileName()
        val directory = getReportDirectory(context)
        // Returns false without writing if the File cannot be created.
        val file = createReportFile(directory, reportFileName) ?: return false
        return writeReport(file, content)
    }

    /**
     * Deletes the report directory together with its contents.
     * Returns `true` if the deletion succeeded or `false` if something went wrong.
     *
     * @param context the application context.
     */
    suspend fun loadReportDirectory(context: Context): Boolean = withContext(Dispatchers.IO) {
        val directory = getReportDirectory(context)
        // Returns false if any file or the directory could not be deleted.
        directory.deleteRecursively()
    }

    /**
     * Returns true if the file named [reportFilename] exists in the [context].
     *
     * @param context the application context.
     * @param reportFilename the name of the file to save the report to.
     */
    fun hasReport(context: Context, reportFilename: String): Boolean {
        val directory = getReportDirectory(context)
        // Only checks the file. Nothing is created or written on disk.
        val file = createReportFile(directory, reportFilename)
        return file != null && reportFileExists(file)
    }

    companion object
}
