package unnamed

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob

/** A supervisor job: one failed child does not cancel the others. */
fun dl(): CompletableJob = SupervisorJob()
