package com.kt.solutions.ktprintservice.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.PrintAttributes
import android.print.PrintJobInfo
import android.printservice.PrintJob
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.DuplexMode
import unnamed.JobRecord
import unnamed.JobStatus
import unnamed.PrintRequest
import unnamed.PrintTester
import unnamed.PrinterException
import unnamed.PrinterStore
import unnamed.copy

/**
 * Runs accepted Android print jobs, records their progress in the job store and
 * sends each job to the printer at most once. A job that may already have been sent
 * is failed rather than resent.
 */
class PrintJobManager(
  private val context: Context,
  private val store: PrinterStore,
) {
  /** Background scope for job work; never the main thread. */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  private val main = Handler(Looper.getMainLooper())

  /** Active work, keyed by the Android PrintJobId so cancel() can reach it. */
  private val running = ConcurrentHashMap<String, Job>()

  private val executor = PrintTester.get(context)

  fun enqueue(job: PrintJob) {
    val jobId = job.id.toString()
    val info = job.info
    val printerLocalId = info.printerId?.localId.orEmpty()
    // An unknown (negative) page count is stored as 0.
    val pages = job.document.info.pageCount.takeIf { it >= 0 } ?: 0

    val existing = store.findJob(jobId)

    // A job that reached the PRINTING row has possibly already gone to the printer,
    // so it must never be sent again. Fail it.
    if (!job.isStarted && existing?.state != JobStatus.PRINTING) {
      val request = startPrint(job, jobId, printerLocalId, info, pages) ?: return
      // The descriptor is fetched here on the calling thread, and only the spool step reads it in
      // the background.
      val data = job.document.data
      running[jobId] = scope.launch {
        var spooled: File? = null
        try {
          spooled = spool(data, jobId)
          val spooledRequest = request.withFile(spooled)
          onMain { start(job) }
          // The PRINTING row is saved before the job is sent. If the process dies after this
          // point, the next enqueue sees PRINTING and fails the job instead of sending it again.
          store.saveJob(store.findJob(jobId)!!.copy(state = JobStatus.PRINTING, message = ""))
          val result = executor.runTest(spooledRequest)
          store.saveJob(
            store.findJob(jobId)!!.copy(
              pages = result.pages,
              state = result.state,
              message = result.message,
            ),
          )
          onMain { complete(job) }
        } catch (e: CancellationException) {
          store.findJob(jobId)?.let {
            store.saveJob(it.copy(state = JobStatus.CANCELLED, message = "Cancelled"))
          }
          onMain { cancelJob(job) }
          // Rethrowing lets the coroutine finish as cancelled. This catch must stay above the
          // Exception catch, because CancellationException is an Exception and would otherwise be
          // reported as a failure.
          throw e
        } catch (e: PrinterException) {
          fail(job, jobId, e.message.orEmpty())
        } catch (e: Exception) {
          fail(job, jobId, e.message ?: "Unexpected error")
        } finally {
          // Closing errors are ignored so the spool file is still deleted and the entry removed.
          runSafely { data?.close() }
          spooled?.delete()
          // The entry is removed once the work ends, so a later cancel() falls through to
          // cancelling the platform job directly.
          running.remove(jobId)
        }
      }
      return
    }

    val interrupted = (existing ?: stub(jobId, printerLocalId, pages)).copy(
      state = JobStatus.FAILED,
      message = "Interrupted earlier - not resent to avoid a duplicate print. Print again if nothing came out.",
    )
    store.saveJob(interrupted)
    // The platform job is only failed if it has not already reached a final state.
    if (!job.isCompleted && !job.isFailed && !job.isCancelled) {
      job.fail("Interrupted earlier - not resent to avoid a duplicate print. Print again if nothing came out.")
    }
  }

  /** @return the request to run, or null if the job was already failed. */
  private fun startPrint(
    job: PrintJob,
    jobId: String,
    printerLocalId: String,
    info: PrintJobInfo,
    pages: Int,
  ): PrintRequest? {
    val printer = store.findPrinter(printerLocalId)
    if (printer == null) {
      store.saveJob(
        stub(jobId, printerLocalId, pages)
          .copy(state = JobStatus.FAILED, message = "Printer was removed"),
      )
      job.fail("This printer has been removed from Acme Spooler")
      return null
    }

    store.saveJob(
      JobRecord(
        jobId,
        System.currentTimeMillis(),
        printer.printerId,
        printer.printerName,
        pages,
        JobStatus.QUEUED,
        "",
      ),
    )

    val attributes = info.attributes
    // asPortrait puts the shorter side first, so a landscape 11000×8500 mils size becomes
    // 8500×11000. With no media size, both dimensions are sent as 0.
    val media = attributes.mediaSize?.asPortrait()
    return PrintRequest(
      // Placeholder until the document is spooled; replaced with withFile().
      File(""),
      printer,
      info.copies.coerceAtLeast(1),
      attributes.colorMode == PrintAttributes.COLOR_MODE_COLOR,
      when (attributes.duplexMode) {
        PrintAttributes.DUPLEX_MODE_LONG_EDGE -> DuplexMode.LONG_EDGE
        PrintAttributes.DUPLEX_MODE_SHORT_EDGE -> DuplexMode.SHORT_EDGE
        else -> DuplexMode.NONE
      },
      media?.widthMils ?: 0,
      media?.heightMils ?: 0,
      attributes.resolution?.horizontalDpi ?: 0,
      null,
      0x100,
    )
  }

  private fun PrintRequest.withFile(path: File) = PrintRequest.withFile(this, path)

  /**
   * Copies Android's document data into a PDF in the app cache, on the IO dispatcher.
   * A partial or empty copy is deleted.
   */
  private suspend fun spool(descriptor: ParcelFileDescriptor?, jobId: String): File =
    withContext(Dispatchers.IO) {
      val source = descriptor ?: throw PrinterException("Android supplied no document data")
      val dir = File(context.cacheDir, "jobs").apply { mkdirs() }
      val out = File(dir, "$jobId.pdf")
      try {
        FileInputStream(source.fileDescriptor).use { input ->
          out.outputStream().use { output -> input.copyTo(output, 65536) }
        }
      } catch (e: Exception) {
        out.delete()
        throw PrinterException("Could not read the document from Android: ${e.message}", cause = e)
      }
      // A copy that produced zero bytes is treated as a failed read.
      if (out.length() == 0L) {
        out.delete()
        throw PrinterException("The document was empty")
      }
      out
    }

  /** Completes the job unless it has already been cancelled or completed. */
  private fun complete(job: PrintJob) {
    if (!job.isCancelled && !job.isCompleted) job.complete()
  }

  private fun fail(job: PrintJob, jobId: String, message: String) {
    store.findJob(jobId)?.let {
      store.saveJob(it.copy(state = JobStatus.FAILED, message = message))
    }
    onMain { if (!job.isCancelled && !job.isFailed) job.fail(message) }
  }

  /** Cancels the platform job unless it is already cancelled. */
  private fun cancelJob(job: PrintJob) {
    if (!job.isCancelled) job.cancel()
  }

  private fun start(job: PrintJob) {
    if (job.isQueued) job.start()
  }

  private fun onMain(block: () -> Unit) {
    // PrintJob calls are made on the main thread. Posted blocks swallow any throw so it cannot
    // escape into the main looper.
    if (Looper.myLooper() == Looper.getMainLooper()) block() else main.post { runSafely(block) }
  }

  fun cancel(job: PrintJob) {
    val id = job.id.toString()
    val active = running[id]
    if (active != null) {
      // Cancelling the coroutine runs its CancellationException branch, which records CANCELLED
      // and cancels the platform job. Returning here avoids cancelling it twice.
      active.cancel()
      return
    }
    if (!job.isCancelled) job.cancel()
  }

  fun shutdown() {
    scope.cancel()
  }

  private fun stub(jobId: String, printerLocalId: String, pages: Int) = JobRecord(
    jobId,
    System.currentTimeMillis(),
    printerLocalId,
    "",
    pages,
    JobStatus.QUEUED,
    "",
  )

  private inline fun runSafely(block: () -> Unit) {
    try {
      block()
    } catch (_: Throwable) {
    }
  }
}
