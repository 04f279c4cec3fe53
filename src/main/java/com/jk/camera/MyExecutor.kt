package com.jk.camera

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs work off the calling thread.
 */
object MyExecutor : Executor by Executors.newCachedThreadPool()
