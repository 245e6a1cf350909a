package net.garralin.scanviewer;

/**
 * Work that ViewerTaskExecuteRunnable and ViewerTaskCompleteRunnable run.
 */
interface ViewerTask {
    void execute();
    void complete();
}
