package de.rendavia.mticket.helper

/**
 * Names of the library's `<meta-data>` entries in the manifest.
 */
enum class ManifestMetaDataKey(val value: String) {
    VERSION("de.rendavia.mticket.VERSION"),
    COMMIT_HASH("de.rendavia.mticket.COMMIT_HASH"),
    BRANCH("de.rendavia.mticket.BRANCH"),
    FLAVOR("de.rendavia.mticket.FLAVOR"),
    REVISION("de.rendavia.mticket.REVISION"),
    BUILD_DATE("de.rendavia.mticket.BUILD_DATE"),
}
