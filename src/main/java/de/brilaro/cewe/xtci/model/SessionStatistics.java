/*
 * Holds client and device statistics for XML serialization under a statistics root, one optional
 * text element per value, each wrapped in an InnerElementString. Data enters either through the
 * constructor that copies an XTCIClientData.Statistics or through the setters, several of which
 * first turn raw numbers, dates and byte counts into text. asStatistics turns the wrapped values
 * back into a Statistics object. Any field may be null, meaning no value was set, and equals and
 * hashCode compare the same twenty wrappers.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.xml.serializer.reflection.Element;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@Root(name = "statistics")
public class SessionStatistics implements Serializable
{
	/**
	 * Date pattern for install_date and last_update: a literal T separates date and time, with no
	 * milliseconds and no time zone, so the text shows the JVM default zone at the moment of
	 * formatting.
	 */
	private static final String DF = "yyyy-MM-dd'T'HH:mm:ss";
	
	/**
	 * Order values run from 1 to 20 with no gaps or repeats, but not in declaration order, so keep
	 * the numbers in sync rather than the field positions when adding an element.
	 */
	@Element(order = 1)
	private InnerElementString software_source;
	@Element(order = 2)
	private InnerElementString distribution_channel;
	@Element(order = 3)
	private InnerElementString device;
	@Element(order = 4)
	private InnerElementString os;
	@Element(order = 5)
	private InnerElementString os_version;
	@Element(order = 6)
	private InnerElementString os_arch;
	@Element(order = 7)
	private InnerElementString client_arch;
	@Element(order = 8)
	private InnerElementString screen_resolution;
	@Element(order = 11)
	private InnerElementString cpu_name;
	@Element(order = 12)
	private InnerElementString cpu_cores;
	@Element(order = 13)
	private InnerElementString cpu_speed;
	@Element(order = 14)
	private InnerElementString ram;
	@Element(order = 15)
	private InnerElementString free_diskspace;
	@Element(order = 16)
	private InnerElementString startup_counter;
	@Element(order = 17)
	private InnerElementString shutdown_counter;
	@Element(order = 18)
	private InnerElementString install_date;
	@Element(order = 19)
	private InnerElementString last_update;
	/**
	 * Numbered 9 and 10 to sit between screen_resolution (8) and cpu_name (11), although these two
	 * fields are declared after last_update.
	 */
	@Element(order = 9)
	private InnerElementString screen_points;
	@Element(order = 10)
	private InnerElementString screen_dpi;
	@Element(order = 20)
	private InnerElementString affiliate_id;

	/**
	 * Leaves every field null, so asStatistics on a fresh instance passes null for all twenty
	 * values.
	 */
	public SessionStatistics()
	{
	}

	/**
	 * Copies each non-null value of the given Statistics into a new wrapper; a null argument, or a
	 * null getter result, leaves that field null, so no empty wrappers are created. Values are
	 * taken as they are, without the formatting the setters apply; for example, client arch keeps
	 * its original case.
	 */
	public SessionStatistics(final XTCIClientData.Statistics statistics)
	{
		if (statistics != null)
		{
			if (statistics.getSoftwareSource() != null)
			{
				this.software_source = new InnerElementString(statistics.getSoftwareSource());
			}
			if (statistics.getDistributionChannel() != null)
			{
				this.distribution_channel = new InnerElementString(statistics.getDistributionChannel());
			}
			if (statistics.getDevice() != null)
			{
				this.device = new InnerElementString(statistics.getDevice());
			}
			if (statistics.getOs() != null)
			{
				this.os = new InnerElementString(statistics.getOs());
			}
			if (statistics.getOsVersion() != null)
			{
				this.os_version = new InnerElementString(statistics.getOsVersion());
			}
			if (statistics.getOsArch() != null)
			{
				this.os_arch = new InnerElementString(statistics.getOsArch());
			}
			if (statistics.getClientArch() != null)
			{
				this.client_arch = new InnerElementString(statistics.getClientArch());
			}
			if (statistics.getScreenResolution() != null)
			{
				this.screen_resolution = new InnerElementString(statistics.getScreenResolution());
			}
			if (statistics.getCpuName() != null)
			{
				this.cpu_name = new InnerElementString(statistics.getCpuName());
			}
			if (statistics.getCpuCores() != null)
			{
				this.cpu_cores = new InnerElementString(statistics.getCpuCores());
			}
			if (statistics.getCpuSpeed() != null)
			{
				this.cpu_speed = new InnerElementString(statistics.getCpuSpeed());
			}
			if (statistics.getRam() != null)
			{
				this.ram = new InnerElementString(statistics.getRam());
			}
			if (statistics.getFreeDiskspace() != null)
			{
				this.free_diskspace = new InnerElementString(statistics.getFreeDiskspace());
			}
			if (statistics.getStartupCounter() != null)
			{
				this.startup_counter = new InnerElementString(statistics.getStartupCounter());
			}
			if (statistics.getShutdownCounter() != null)
			{
				this.shutdown_counter = new InnerElementString(statistics.getShutdownCounter());
			}
			if (statistics.getInstallDate() != null)
			{
				this.install_date = new InnerElementString(statistics.getInstallDate());
			}
			if (statistics.getLastUpdate() != null)
			{
				this.last_update = new InnerElementString(statistics.getLastUpdate());
			}
			if (statistics.getScreenPoints() != null)
			{
				this.screen_points = new InnerElementString(statistics.getScreenPoints());
			}
			if (statistics.getScreenDpi() != null)
			{
				this.screen_dpi = new InnerElementString(statistics.getScreenDpi());
			}
			if (statistics.getAffiliateId() != null)
			{
				this.affiliate_id = new InnerElementString(statistics.getAffiliateId());
			}
		}
	}

	/**
	 * Unwraps each field through get and builds a new Statistics, passing null for any field never
	 * set. The Statistics constructor takes affiliateId first, unlike the field order here. All
	 * twenty arguments are Strings, so a reordering would swap values without any compile error.
	 */
	public XTCIClientData.Statistics asStatistics()
	{
		final String softwareSource = get(this.software_source);
		final String distributionChannel = get(this.distribution_channel);
		final String device = get(this.device);
		final String os = get(this.os);
		final String osVersion = get(this.os_version);
		final String osArch = get(this.os_arch);
		final String clientArch = get(this.client_arch);
		final String screenResolution = get(this.screen_resolution);
		final String cpuName = get(this.cpu_name);
		final String cpuCores = get(this.cpu_cores);
		final String cpuSpeed = get(this.cpu_speed);
		final String ram = get(this.ram);
		final String freeDiskspace = get(this.free_diskspace);
		final String startupCounter = get(this.startup_counter);
		final String shutdownCounter = get(this.shutdown_counter);
		final String installDate = get(this.install_date);
		final String lastUpdate = get(this.last_update);
		final String screenPoints = get(this.screen_points);
		final String screenDpi = get(this.screen_dpi);
		final String affiliateId = get(this.affiliate_id);

		return new XTCIClientData.Statistics(affiliateId, softwareSource, distributionChannel, device, os, osVersion, osArch,
				clientArch, screenResolution, cpuName, cpuCores, cpuSpeed, ram, freeDiskspace, startupCounter,
				shutdownCounter, installDate, lastUpdate, screenPoints, screenDpi);
	}

	/**
	 * Null-safe unwrap: a missing wrapper yields null instead of throwing a NullPointerException.
	 */
	private static String get(final InnerElementString string)
	{
		return string == null ? null : string.getValue();
	}

	/**
	 * Null clears the field; any other value, including an empty string, is wrapped unchanged, as
	 * in the plain string setters that follow.
	 */
	public void setSoftwareSource(final String softwareSource)
	{
		if (softwareSource == null)
		{
			this.software_source = null;
		}
		else
		{
			this.software_source = new InnerElementString(softwareSource);
		}
	}

	public void setDistributionChannel(final String distributionChannel)
	{
		if (distributionChannel == null)
		{
			this.distribution_channel = null;
		}
		else
		{
			this.distribution_channel = new InnerElementString(distributionChannel);
		}
	}

	public void setDevice(final String device)
	{
		if (device == null)
		{
			this.device = null;
		}
		else
		{
			this.device = new InnerElementString(device);
		}
	}

	public void setOS(final String os)
	{
		if (os == null)
		{
			this.os = null;
		}
		else
		{
			this.os = new InnerElementString(os);
		}
	}

	public void setOSVersion(final String osVersion)
	{
		if (osVersion == null)
		{
			this.os_version = null;
		}
		else
		{
			this.os_version = new InnerElementString(osVersion);
		}
	}

	public void setOSArch(final String osArch)
	{
		if (osArch == null)
		{
			this.os_arch = null;
		}
		else
		{
			this.os_arch = new InnerElementString(osArch);
		}
	}

	public void setClientArch(final String clientArch)
	{
		if (clientArch == null)
		{
			this.client_arch = null;
		}
		else
		{
			this.client_arch = new InnerElementString(clientArch.toLowerCase(Locale.US));
		}
	}

	public void setScreenResolution(final int dimension1, final int dimension2)
	{
		// The larger dimension always comes first, so portrait and landscape give the same text:
		// (1080, 1920) and (1920, 1080) both yield 1920x1080, and equal sides give for example
		// 1024x1024.
		final String resolution = (dimension1 > dimension2 ? dimension1 : dimension2) + "x"
				+ (dimension1 > dimension2 ? dimension2 : dimension1);

		if (resolution == null)
		{
			this.screen_resolution = null;
		}
		else
		{
			this.screen_resolution = new InnerElementString(resolution);
		}
	}

	public void setCPUName(final String cpuName)
	{
		if (cpuName == null)
		{
			this.cpu_name = null;
		}
		else
		{
			this.cpu_name = new InnerElementString(cpuName);
		}
	}

	/**
	 * Stored as plain decimal text with no unit: 8 becomes "8", and a negative count passes
	 * through as "-1".
	 */
	public void setCPUCores(final int cores)
	{
		final String cpuCores = Integer.toString(cores);

		if (cpuCores == null)
		{
			this.cpu_cores = null;
		}
		else
		{
			this.cpu_cores = new InnerElementString(cpuCores);
		}
	}

	/**
	 * Decimal text of the given int with no unit appended, unlike RAM and DPI: 2400 is stored as
	 * "2400".
	 */
	public void setCPUSpeed(final int speed)
	{
		final String cpuSpeed = Integer.toString(speed);

		if (cpuSpeed == null)
		{
			this.cpu_speed = null;
		}
		else
		{
			this.cpu_speed = new InnerElementString(cpuSpeed);
		}
	}

	public void setRAM(final long bytes)
	{
		// Binary megabytes by integer division, which truncates: 8589934592 bytes / 1024 / 1024 =
		// 8192, stored as 8192MB. Anything under 1048576 bytes becomes 0MB.
		final String ramText = bytes / 1024 / 1024 + "MB";

		if (ramText == null)
		{
			this.ram = null;
		}
		else
		{
			this.ram = new InnerElementString(ramText);
		}
	}

	public void setFreeDiskSpace(final long bytes)
	{
		// Decimal gigabytes (divisor 1000, unlike the 1024 used for RAM) with at most two fraction
		// digits: 123456789012 bytes gives 123.456789012, formatted as 123.46. The pattern has no
		// minimum integer digit, so 500000000 bytes gives .5, and whole values drop the separator,
		// so 2000000000 gives 2. DecimalFormat uses the default locale's decimal separator, so a
		// German locale produces a comma.
		final String freeDiskspace = new DecimalFormat(".##").format(bytes / 1000.0 / 1000.0 / 1000.0);

		if (freeDiskspace == null)
		{
			this.free_diskspace = null;
		}
		else
		{
			this.free_diskspace = new InnerElementString(freeDiskspace);
		}
	}

	public void setStartupCounter(final int counter)
	{
		// Concatenation yields the decimal text, so 3 becomes "3"; setShutdownCounter below works
		// the same way.
		final String startupCounter = "" + counter;

		if (startupCounter == null)
		{
			this.startup_counter = null;
		}
		else
		{
			this.startup_counter = new InnerElementString(startupCounter);
		}
	}

	public void setShutdownCounter(final int counter)
	{
		final String shutdownCounter = "" + counter;

		if (shutdownCounter == null)
		{
			this.shutdown_counter = null;
		}
		else
		{
			this.shutdown_counter = new InnerElementString(shutdownCounter);
		}
	}

	/**
	 * Null clears the field. Otherwise a new SimpleDateFormat is built on each call, so no
	 * formatter instance is shared between threads, and the date is formatted with pattern DF in
	 * the default time zone.
	 */
	public void setInstallDate(final Date date)
	{
		if (date == null)
		{
			this.install_date = null;
		}
		else
		{
			final String installDate = new SimpleDateFormat(DF).format(date);
			this.install_date = new InnerElementString(installDate);
		}
	}

	/**
	 * Same null handling and DF formatting as setInstallDate.
	 */
	public void setLastUpdate(final Date date)
	{
		if (date == null)
		{
			this.last_update = null;
		}
		else
		{
			final String lastUpdate = new SimpleDateFormat(DF).format(date);

			this.last_update = new InnerElementString(lastUpdate);
		}
	}

	public void setScreenPoints(final int dimension1, final int dimension2)
	{

		// Same larger-first ordering as setScreenResolution: (768, 1024) yields 1024x768.
		final String points = (dimension1 > dimension2 ? dimension1 : dimension2) + "x"
				+ (dimension1 > dimension2 ? dimension2 : dimension1);

		if (points == null)
		{
			this.screen_points = null;
		}
		else
		{
			this.screen_points = new InnerElementString(points);
		}
	}

	/**
	 * Boxed so that null can clear the field; intValue truncates toward zero, so 95.9 is stored as
	 * 95dpi and 120.0 as 120dpi.
	 */
	public void setScreenDPI(final Double dpi)
	{
		if (dpi == null)
		{
			this.screen_dpi = null;
		}
		else
		{
			final String dpiText = dpi.intValue() + "dpi";
			this.screen_dpi = new InnerElementString(dpiText);
		}
	}

	public void setAffiliateId(final String affiliateId)
	{
		if (affiliateId == null)
		{
			this.affiliate_id = null;
		}
		else
		{
			this.affiliate_id = new InnerElementString(affiliateId);
		}
	}

	/**
	 * Compares all twenty wrappers field by field, with two nulls counting as equal, so the
	 * outcome rests on InnerElementString.equals. The getClass check, rather than instanceof,
	 * means an instance of a subclass never equals a plain SessionStatistics.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		SessionStatistics that = (SessionStatistics) o;

		if (software_source != null ? !software_source.equals(that.software_source) : that.software_source != null)
		{
			return false;
		}
		if (distribution_channel != null ? !distribution_channel.equals(that.distribution_channel) : that.distribution_channel != null)
		{
			return false;
		}
		if (device != null ? !device.equals(that.device) : that.device != null)
		{
			return false;
		}
		if (os != null ? !os.equals(that.os) : that.os != null)
		{
			return false;
		}
		if (os_version != null ? !os_version.equals(that.os_version) : that.os_version != null)
		{
			return false;
		}
		if (os_arch != null ? !os_arch.equals(that.os_arch) : that.os_arch != null)
		{
			return false;
		}
		if (client_arch != null ? !client_arch.equals(that.client_arch) : that.client_arch != null)
		{
			return false;
		}
		if (screen_resolution != null ? !screen_resolution.equals(that.screen_resolution) : that.screen_resolution != null)
		{
			return false;
		}
		if (cpu_name != null ? !cpu_name.equals(that.cpu_name) : that.cpu_name != null)
		{
			return false;
		}
		if (cpu_cores != null ? !cpu_cores.equals(that.cpu_cores) : that.cpu_cores != null)
		{
			return false;
		}
		if (cpu_speed != null ? !cpu_speed.equals(that.cpu_speed) : that.cpu_speed != null)
		{
			return false;
		}
		if (ram != null ? !ram.equals(that.ram) : that.ram != null)
		{
			return false;
		}
		if (free_diskspace != null ? !free_diskspace.equals(that.free_diskspace) : that.free_diskspace != null)
		{
			return false;
		}
		if (startup_counter != null ? !startup_counter.equals(that.startup_counter) : that.startup_counter != null)
		{
			return false;
		}
		if (shutdown_counter != null ? !shutdown_counter.equals(that.shutdown_counter) : that.shutdown_counter != null)
		{
			return false;
		}
		if (install_date != null ? !install_date.equals(that.install_date) : that.install_date != null)
		{
			return false;
		}
		if (last_update != null ? !last_update.equals(that.last_update) : that.last_update != null)
		{
			return false;
		}
		if (screen_points != null ? !screen_points.equals(that.screen_points) : that.screen_points != null)
		{
			return false;
		}
		if (screen_dpi != null ? !screen_dpi.equals(that.screen_dpi) : that.screen_dpi != null)
		{
			return false;
		}
		return !(affiliate_id != null ? !affiliate_id.equals(that.affiliate_id) : that.affiliate_id != null);

	}

	/**
	 * Combines the same twenty fields as equals in a multiply-by-31 chain, with 0 for null, so
	 * objects that are equal under equals hash alike as long as InnerElementString hashes in line
	 * with its own equals.
	 */
	@Override
	public int hashCode()
	{
		int result = software_source != null ? software_source.hashCode() : 0;
		result = 31 * result + (distribution_channel != null ? distribution_channel.hashCode() : 0);
		result = 31 * result + (device != null ? device.hashCode() : 0);
		result = 31 * result + (os != null ? os.hashCode() : 0);
		result = 31 * result + (os_version != null ? os_version.hashCode() : 0);
		result = 31 * result + (os_arch != null ? os_arch.hashCode() : 0);
		result = 31 * result + (client_arch != null ? client_arch.hashCode() : 0);
		result = 31 * result + (screen_resolution != null ? screen_resolution.hashCode() : 0);
		result = 31 * result + (cpu_name != null ? cpu_name.hashCode() : 0);
		result = 31 * result + (cpu_cores != null ? cpu_cores.hashCode() : 0);
		result = 31 * result + (cpu_speed != null ? cpu_speed.hashCode() : 0);
		result = 31 * result + (ram != null ? ram.hashCode() : 0);
		result = 31 * result + (free_diskspace != null ? free_diskspace.hashCode() : 0);
		result = 31 * result + (startup_counter != null ? startup_counter.hashCode() : 0);
		result = 31 * result + (shutdown_counter != null ? shutdown_counter.hashCode() : 0);
		result = 31 * result + (install_date != null ? install_date.hashCode() : 0);
		result = 31 * result + (last_update != null ? last_update.hashCode() : 0);
		result = 31 * result + (screen_points != null ? screen_points.hashCode() : 0);
		result = 31 * result + (screen_dpi != null ? screen_dpi.hashCode() : 0);
		result = 31 * result + (affiliate_id != null ? affiliate_id.hashCode() : 0);
		return result;
	}
}
