/*
 * Carries one progress report from CWModuleManager: the finished fraction plus the in-progress and
 * finished module lists, kept exactly as passed without copying.
 */
package de.brilaro.cewe.app;

import java.util.List;

public class CWModuleProgress
{
    /**
     * Fraction of finished modules, e.g. 1 of 4 gives 0.25.
     */
    private final float        progress;
    private final List<CWModule> modulesInProgress;
    private final List<CWModule> modulesFinished;
    
    public CWModuleProgress(float progress, List<CWModule> modulesInProgress, List<CWModule> modulesFinished)
    {
        this.progress = progress;
        this.modulesInProgress = modulesInProgress;
        this.modulesFinished = modulesFinished;
    }
    
    public List<CWModule> getModulesInProgress()
    {
        return modulesInProgress;
    }
    
    public List<CWModule> getModulesFinished()
    {
        return modulesFinished;
    }
    
    public float getProgress()
    {
        return progress;
    }
}
