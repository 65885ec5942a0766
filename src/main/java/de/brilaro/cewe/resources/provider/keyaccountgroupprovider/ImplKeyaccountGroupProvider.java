/*
 * Reads key-account group rows from the xtci_keyaccountgroups table over a single JDBC connection.
 * The constructor prepares three statements: by group, by key account, and by group plus locale.
 * The synchronized lookups reuse these statements. A PreparedStatement keeps its bound parameters,
 * so the shared lock stops one caller from overwriting another's. getGroups instead opens a fresh
 * Statement on each call. getEntry falls back from a full locale to a country-only locale when no
 * row matches.
 */
package de.brilaro.cewe.resources.provider.keyaccountgroupprovider;

import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.i18n.UtilI8N;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImplKeyaccountGroupProvider implements KeyaccountGroupProvider {
    /**
     * Supplied by the caller and never closed here. All three prepared statements depend on it
     * staying open.
     */
    private Connection connection;
    private PreparedStatement queryGroup,queryKeyaccount,queryEntry;

    public ImplKeyaccountGroupProvider(Connection keyAccountGroupConnection) throws SQLException {
        this.connection = keyAccountGroupConnection;
        // Column order (keyaccount, locale, generic) matches the positional getInt(1),
        // getString(2), getBoolean(3) reads in getEntries(String).
        queryGroup= connection.prepareStatement("SELECT keyaccount,locale,generic FROM xtci_keyaccountgroups WHERE groupid=?");
        queryKeyaccount= connection.prepareStatement("SELECT groupid,locale,generic FROM xtci_keyaccountgroups WHERE keyaccount=?");
        queryEntry= connection.prepareStatement("SELECT keyaccount,generic FROM xtci_keyaccountgroups WHERE groupid=? AND locale=?");
    }

    @Override
    public synchronized List<Entry> getEntries(String groupid) throws EntityNotFoundException {
        try {
            queryGroup.setString(1, groupid);
            ResultSet resultSet= queryGroup.executeQuery();

            List<Entry> result=new ArrayList<Entry>();
            try{
                while(resultSet.next())
                {
                    int keyaccountID=resultSet.getInt(1);
                    // The locale column is stored as text and converted with
                    // UtilI8N.getLocaleFromString.
                    Locale locale=UtilI8N.getLocaleFromString(resultSet.getString(2));
                    // The generic column becomes the Entry's generic flag.
                    boolean loaded=resultSet.getBoolean(3);
                    Entry entry=new KeyaccountGroupProvider.Entry(groupid,keyaccountID,locale,loaded);
                    result.add(entry);
                }
            } finally {
                // Closed in finally so the cursor is released even if converting a row throws. The
                // prepared statement itself stays open for the next call.
                resultSet.close();
            }
            return result;
            } catch (Exception e) {
            throw new EntityNotFoundException( groupid,e);
        }
    }

    @Override
    public synchronized List<Entry> getEntries(int keyaccountid) {
        try {
            queryKeyaccount.setInt(1, keyaccountid);
    	ResultSet resultSet= queryKeyaccount.executeQuery();

            List<Entry> result=new ArrayList<Entry>();
            try{
                while(resultSet.next())
                {
                    String groupid=resultSet.getString(1);
                    Locale locale=UtilI8N.getLocaleFromString(resultSet.getString(2));
                    boolean loaded=resultSet.getBoolean(3);
                    Entry entry=new KeyaccountGroupProvider.Entry(groupid,keyaccountid,locale,loaded);
                    result.add(entry);
                }
            } finally {
                resultSet.close();
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(String.valueOf(keyaccountid),e);
        }
    }

    @Override
    public List<Group> getGroups() {
        try {

            try (final Statement statement= connection.createStatement()) {
            // Grouping by groupid yields one row per group. generic is not aggregated, so when a
            // group has several rows, which row supplies it is left to the database.
            ResultSet resultSet= statement.executeQuery("select groupid,generic from xtci_keyaccountgroups group by groupid");

            List<Group> result=new ArrayList<>();
            try{
                while(resultSet.next())
                {
                    String groupid=resultSet.getString(1);
                    boolean loaded=resultSet.getBoolean(2);
                    Group group=new  KeyaccountGroupProvider.Group(groupid,loaded);
                    result.add(group);
                }
            } finally {
                resultSet.close();
            }
            return result;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public synchronized Entry getEntry(String groupid,Locale locale) throws EntityNotFoundException
    {
        try {
            // For example, Locale("de","DE") becomes "de_DE". This string must match the locale
            // column exactly.
            final String localeString = locale.toString();

            queryEntry.setString(1, groupid);
            queryEntry.setString(2, localeString);
            ResultSet resultSet= queryEntry.executeQuery();

            List<Entry> result=new ArrayList<Entry>();
            try{
                while(resultSet.next())
                {
                    int keyaccountid=resultSet.getInt(1);
                    boolean loaded=resultSet.getBoolean(2);
                    Entry entry=new Entry(groupid,keyaccountid,locale,loaded);
                    result.add(entry);
                }
            } finally {
                resultSet.close();
            }
            // Fallback trace: de_DE with no rows retries as Locale("","DE"), queried as "_DE". If
            // that also finds nothing, the language is empty and the call fails. A language-only
            // locale such as "de" retries with an empty string. The recursive call re-enters the
            // same lock. Its EntityNotFoundException (keyed "groupid._DE") is wrapped again by
            // this call's catch.
            if(result.size()==0)
            {
                if(locale.getLanguage().length()>0)
                {
                    return getEntry(groupid,new Locale("",locale.getCountry()));
                }else{
                    throw new RuntimeException("no result");
                }
            }
            // Several rows for one group and locale count as an error rather than picking one.
            if(result.size()>1)
                throw new RuntimeException("got more than 1 result, your query was not unique");
            return result.get(0);

        } catch (Exception e) {
            // Every failure here becomes an EntityNotFoundException keyed "groupid.locale",
            // whether no row matched, rows were duplicated, or SQL failed.
            throw new EntityNotFoundException(groupid+"."+locale,e);
        }
    }
}
