/*
 * Decides whether a signed license is usable and how long it remains usable. A license is loaded
 * through createFromFile, which wraps the parsed file in a ViewerInfo whose getters each read one
 * license field. checkLicense runs the checks in this order: presence, signature, host binding,
 * then dates. It fires a status event as each stage passes, and every check reads the license
 * again through licenseSource. The constructor installs the embedded public key only when its
 * checksum matches the one supplied by the environment.
 */
package MelvaVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.Adler32;

/**
 * Class that handles signed license data validation.
 * <p/>
 * A time-limited license stays usable for an additional 15 days after it expires.
 */
public final class LicenseManager2
{
    /**
     * Embedded public key that LicenseSigner uses to verify license signatures. The constructor
     * checks its checksum before use, so any change to this text needs a matching change to the
     * environment checksum.
     */
    private static final String publicKeyData = "308201B83082012C06072A8648CE3804013082011F02818100FD7F53811D75122952DF4A9C2EECE4E7F611B7523CEF4400C31E3F80B6512669455D402251FB593D8D58FABFC5F5BA30F6CB9B556CD7813B801D346FF26660B76B9950A5A49F9FE8047B1022C24FBBA9D7FEB7C61BF83B57E7C6A8A6150F04FB83F6D3C51EC3023554135A169132F675F3AE2B61D72AEFF22203199DD14801C70215009760508F15230BCCB292B982A2EB840BF0581CF502818100F7E1A085D69B3DDECBBCAB5C36B857B97994AFBBFA3AEA82F9574C0B3D0782675159578EBAD4594FE67107108180B449167123E84C281613B7CF09328CC8A6E13C167A8B547C8D28E0A3AE1E2BB3A675916EA37F0BFA213562F1FB627A01243BCCA4F1BEA8519089A883DFE15AE59F06928B665E807B552564014C3BFECF492A0381850002818100A5BD8F729FF333E3CD12AFBC232EF4816488B2AE8EAB05810DF6A9862C52F2F24D139D5847AB161BD3ABCEBC0CBB7474D630EFCF7726591408FBD74E9FC9C1CC9F95D59012EA622A182C3B1D8892E37457E5C79BC9E843A628961C3FA74F725BF654AB581F801DB8EB18870D861255E64BAD826F7D7992D8997CBBB11B4163B2";

    private static final String fileMissingMessage = new StringBuffer()
        .append(LicenseKeys.LICENSE_KEY_PREFIX).append(" file missing.").toString();

    private static final String expirationParseErrorMessage = new StringBuffer()
        .append("Unable to parse ").append(LicenseKeys.LICENSE_KEY_SUFFIX).append(" expiration date").toString();

    private static final String validationErrorMessage = new StringBuffer()
        .append("Unable to validate ").append(LicenseKeys.LICENSE_KEY_SUFFIX).toString();

    /**
     * 24 h × 60 min × 60 s × 1000 ms, used by daysBetween to turn a millisecond difference into
     * whole days.
     */
    private static final long MILLIS_PER_DAY = 86400000L;
    /**
     * Number of days a time-limited license stays usable after its expiration date, added by
     * addGracePeriod.
     */
    public static final int GRACE_PERIOD_DAYS = 15;

    private final ViewerInfo licenseSource;

    /**
     * If the checksum does not match, the public key is never installed, licenseSource is left
     * null and ExitAction.exitApplication is called.
     */
    private LicenseManager2(ViewerInfo source)
    {
        final String publicKey = publicKeyData;
        if (!verifyChecksum(publicKey))
        {
            this.licenseSource = null;
            ExitAction.exitApplication();
        }
        else
        {
            LicenseSigner.setPublicKey(publicKey);
            this.licenseSource = source;
        }
    }

    /**
     * Returns MISSING, CORRUPTED, INVALID, GRACE, EXPIRED, EVALUATION or ACCEPTED, stopping at the
     * first check that fails. A status event is fired after each stage passes; no COMPLETE event
     * is fired when the result is EXPIRED or an earlier failure.
     */
    public final LicenseState checkLicense(boolean checkHardware)
    {
        if (!this.hasLicense())
        {
            return LicenseState.MISSING;
        }

        this.fireStatusEvent(LicenseCheckStage.START);
        if (!this.isSignatureValid())
        {
            return LicenseState.CORRUPTED;
        }

        this.fireStatusEvent(LicenseCheckStage.CHECKED);
        // Site licenses skip both host checks. Other license types need either a hardware match
        // (checkHardware true) or an environment override of "1" (checkHardware false).
        if (!LicenseKeys.SITE_KEY.equals(this.getLicenseType()))
        {
            if (checkHardware && !this.matchesHost())
            {
                return LicenseState.INVALID;
            }
            if (!checkHardware && !hasEnvironmentOverride())
            {
                return LicenseState.INVALID;
            }
        }

        LicenseState result = null;

        this.fireStatusEvent(LicenseCheckStage.VERIFIED);
        // The grace check must come before isExpired. A license inside its grace window also has
        // an expiration date in the past, so it would otherwise be reported as EXPIRED.
        if (isInTrialWindow())
        {
            result = LicenseState.GRACE;
        }
        else if (this.isExpired())
        {
            return LicenseState.EXPIRED;
        }
        else
        {
            result = this.isEvaluationType() ? LicenseState.EVALUATION : LicenseState.ACCEPTED;
        }
        this.fireStatusEvent(LicenseCheckStage.COMPLETE);
        return result;
    }

    private void fireStatusEvent(LicenseCheckStage checkStage)
    {
        final W event = new W(this, checkStage);
        ExceptionDispatcher.getInstance().fireEvent(event);
    }

    public final LicenseState checkLicense()
    {
        return this.checkLicense(false);
    }

    public final String getLicensee()
    {
        return this.licenseSource.getHost();
    }

    public final String getLicenseKey()
    {
        return this.licenseSource.getPort();
    }

    public final String getLicenseType()
    {
        return this.licenseSource.getUser();
    }

    public final String getSerialNumber()
    {
        return this.licenseSource.getPassword();
    }

    public final String getLicenseEdition()
    {
        return this.licenseSource.getTitle();
    }

    public final String getLicenseVersion()
    {
        return this.licenseSource.getLocale();
    }

    private boolean hasLicense()
    {
        return this.licenseSource.isEnabled();
    }

    private boolean isSignatureValid()
    {
        return this.licenseSource.isSecure();
    }

    /**
     * In the grace window, the count runs to the end of the grace period rather than to the
     * expiration date. For example, a license that expired 3 days ago reports 12.
     */
    public final long getDaysRemaining()
    {
        Date expirationDate = this.getExpirationDate();
        Date now = DateUtil.getUtcCalendar().getTime();
        if (this.isInTrialWindow())
        {
            return daysBetween(now, addGracePeriod(expirationDate));
        }
        return daysBetween(now, expirationDate);
    }

    /**
     * Integer division truncates toward zero. 36 hours gives 1, and −36 hours gives −1, so a date
     * less than a day away counts as 0.
     */
    private static long daysBetween(Date start, Date end)
    {
        return (end.getTime() - start.getTime()) / MILLIS_PER_DAY;
    }


    /**
     * True only for time-limited licenses (type compared case-insensitively) whose expiration date
     * has passed but whose expiration plus 15 days has not. Both ends are exclusive, and an
     * unparseable date yields false.
     */
    private boolean isInTrialWindow()
    {
        String licenseType = this.getLicenseType();
        if (!licenseType.equalsIgnoreCase(LicenseKeys.TIME_LIMITED_KEY))
        {
            return false;
        }

        Date expirationDate = this.getExpirationDate();
        if (expirationDate == null)
        {
            return false;
        }
        Date now = DateUtil.getUtcCalendar().getTime();
        Date expirationDateWithGrace = addGracePeriod(expirationDate);
        if (now.after(expirationDate) && now.before(expirationDateWithGrace))
        {
            return true;
        }
        return false;
    }

    /**
     * Adds calendar days on a UTC calendar, so an expiration at noon UTC moves to noon UTC fifteen
     * days later.
     */
    private static Date addGracePeriod(Date date)
    {
        final Calendar calendar = DateUtil.getUtcCalendar();
        calendar.setTime(date);

        calendar.add(Calendar.DATE, GRACE_PERIOD_DAYS);

        return calendar.getTime();
    }

    /**
     * A license with no parseable expiration date is never reported as expired here.
     */
    private boolean isExpired()
    {
        final Date expirationDate = this.getExpirationDate();
        if (expirationDate == null)
        {
            return false;
        }
        Date now = DateUtil.getUtcCalendar().getTime();
        if (expirationDate.before(now))
        {
            return true;
        }
        return false;
    }

    /**
     * Parses the expiration text from the license. On a parse failure the error is logged and null
     * is returned, which the date checks treat as having no expiration.
     */
    public final Date getExpirationDate()
    {
        final String licenseKey = this.getLicenseKey();
        Date expirationDate = null;
        try
        {
            expirationDate = DateUtil.parseDate(licenseKey);
        }
        catch (ParseException e)
        {
            DebugLog.exception(expirationParseErrorMessage, e);
        }
        return expirationDate;
    }

    private boolean isEvaluationType()
    {
        return LicenseKeys.EVALUATION_KEY.equalsIgnoreCase(this.getLicenseType());
    }

    private static boolean hasEnvironmentOverride()
    {
        final String licenseOverride = LicenseEnvironment.getLicenseOverride();
        // Only the exact string "1" enables the override; null or any other value does not.
        if (licenseOverride != null && licenseOverride.equals("1"))
        {
            return true;
        }
        return false;
    }

    /**
     * Compares the license's serial number with the environment's hardware ID, ignoring case.
     */
    private boolean matchesHost()
    {
        final String hardwareId = LicenseEnvironment.getHardwareId();
        return this.getSerialNumber().equalsIgnoreCase(hardwareId);
    }

    /**
     * Returns the license read from the file, or null when the file is absent or LicenseSigner
     * rejects its contents. The finally block closes the stream even after the early return, and
     * any error while closing is ignored.
     */
    private static ViewState3 loadLicenseFile(File file)
    {
        final File licenseFile = file;
        FileInputStream stream = null;
        try
        {
            stream = new FileInputStream(licenseFile);
            return LicenseSigner.readLicense(stream);
        }
        catch (LicenseException e)
        {
            DebugLog.trace(fileMissingMessage);
        }
        catch (FileNotFoundException e)
        {
            DebugLog.trace(new StringBuffer().append("File: ").append(licenseFile).append(" not found.").toString());
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        return null;
    }

    /**
     * Computes an Adler-32 checksum over the key's bytes in the platform default charset and
     * compares it with the environment's checksum, read as a decimal long. A null checksum fails
     * the check, and text that is not a number makes Long.parseLong throw.
     */
    private static boolean verifyChecksum(String key)
    {
        final String publicKey = key;
        final Adler32 adler = new Adler32();
        adler.update(publicKey.getBytes());
        final String checksum;
        if ((checksum = LicenseEnvironment.getKeyChecksum()) != null && adler.getValue() == Long.parseLong(checksum))
        {
            return true;
        }
        return false;
    }

    /**
     * Always returns a manager, even if loading failed. In that case isEnabled reports false, so
     * checkLicense returns MISSING before any getter touches the null license.
     */
    public static LicenseManager2 createFromFile(File f)
    {
        final ViewState3 loadedLicense = loadLicenseFile(f);
        final ViewerInfo o = new ViewerInfo()
        {
            private final ViewState3 licenseFile;

            {
                licenseFile = loadedLicense;
            }

            public final String getHost()
            {
                return licenseFile.getString(LicenseKeys.LICENSE_BASE_KEY);
            }

            public final String getPort()
            {
                return licenseFile.getString(LicenseKeys.EXPIRATION_DATE_KEY);
            }

            public final String getUser()
            {
                return licenseFile.getString(LicenseKeys.LICENSE_TYPE_KEY);
            }

            public final String getPassword()
            {
                return licenseFile.getString(LicenseKeys.HARDWARE_ID_KEY);
            }

            public final String getTitle()
            {
                return licenseFile.getString(LicenseKeys.PRODUCT_IDENTIFIER_KEY);
            }

            public final String getLocale()
            {
                return licenseFile.getString(LicenseKeys.DATE_OF_ISSUE_KEY);
            }

            public final boolean isEnabled()
            {
                return (licenseFile != null);
            }


            // Signature verification failures raised as GeneralSecurityException are logged and
            // reported as an invalid signature rather than thrown.
            public final boolean isSecure()
            {
                try
                {
                    return LicenseSigner.verifyLicense(licenseFile);
                }
                catch (GeneralSecurityException e)
                {
                    DebugLog.exception(getValidationErrorMessage(), e);
                }
                return false;
            }
        };
        return new LicenseManager2(o);
    }

    public static String getValidationErrorMessage()
    {
        return validationErrorMessage;
    }
}
