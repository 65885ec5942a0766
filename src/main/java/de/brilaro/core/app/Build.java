package de.brilaro.core.app;

import de.brilaro.core.log.IDebugInformationProvider;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 
 * <p>
 * The Build entity contains meta-information about the current app build
 * </p>
 * 
 */
public class Build implements IDebugInformationProvider, Serializable {

	protected String versionName;

	protected String applicationId;

	/**
	 * build version (optional), commit single representation for identifying
	 * the build in the build repository
	 */
	protected String buildNumber;

	/**
	 * repository name (optional) the name of the repository which has been used
	 * for the build
	 */
	protected String buildRepoId;

	/**
	 * repository branch name (optional) the name of the branch which has been
	 * used for the build
	 */
	protected String buildRepoBranch;

	/**
	 * repository commit id (optional) the internal repo commit id which as been
	 * used for the build
	 */
	protected String buildRepoCommit;

	/**
	 * human readable description what this build is supposed to be (optional,
	 * may be empty, but not null)
	 */
	protected String description;

	/**
	 * hash, maybe MD5, of the complete generated package, by which this build
	 * can be somehow verified (optional) /may be null
	 */
	protected String installPackageHashMD5;

	public static enum Target {
		IDE, DEBUG, TEST, PREVIEW, RELEASE
	}

	protected String buildHost;
	protected Date buildTime;

	protected Target target;

	/**
	 * Description starts empty rather than null, and the hash starts null.
	 */
	public Build(String appId, String buildNumber, String buildHost,
			Date buildTime, String repoId, String repoBranch, String repoCommit,
			Target target, String versionName) {
		super();
		this.applicationId = appId;
		this.buildNumber = buildNumber;
		this.buildHost = buildHost;
		this.buildTime = buildTime;
		this.buildRepoId = repoId;
		this.buildRepoBranch = repoBranch;
		this.buildRepoCommit = repoCommit;
		this.target = target;
		this.versionName = versionName;
	
		this.description = "";
		this.installPackageHashMD5 = null;
	}

	public Target getTarget() {
		return target;
	}

	public String getVersionName() {
		return versionName;
	}

	@Override
	public void pullDebugInformation(Map<String, String> map) {
		map.put("applicationId", applicationId);
		map.put("buildHost", buildHost);
		map.put("buildNumber", buildNumber);
		map.put("buildRepoBranch", buildRepoBranch);
		map.put("buildRepoCommit", buildRepoCommit);
		map.put("buildRepoId", buildRepoId);
		map.put("buildTimeFormat", getBuildTimeFormat());
		// Throws NullPointerException if buildTime or target is null.
		map.put("buildTime", new SimpleDateFormat(getBuildTimeFormat())
				.format(buildTime));
		map.put("buildTarget", "Target." + target.name());
		map.put("versionName", versionName);
		map.put("description", description);

	}

	public String getBuildTimeFormat() {
		// Minute precision with a numeric zone offset, e.g. 2020-01-31T14:05+0100.
		return "yyyy-MM-dd'T'HH:mmZ";
	}
}
