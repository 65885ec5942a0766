/*
 * Each constant looks up its own switch in the shared Features registry, and all of them start
 * inactive.
 */
package std;

/**
 * Features known by core lang.
 */
public enum FeaturesLang implements Features.Feature
{
	Debug,
	AssertResultErrConsumption,
	LogPrintCallOrigin,
	ErrLongTrace,
	SyncAnnotations,
	DisableThreadLocalLeakProtection;

	public boolean isActive()
	{
		return Features.isActive(this);
	}
}
