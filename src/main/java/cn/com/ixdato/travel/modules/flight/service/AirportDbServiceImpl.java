/*
 * Reads and replaces the local airport and airline tables that feed search conditions. Each query
 * method picks SQL built from the column constants, runs it through the inherited query helper and
 * turns every row into a SearchCondition with one of the two row mappers. Keyed queries fall back
 * to the full listing when the key is empty. The update methods clear a table and reinsert the
 * given list inside a single transaction block, so the table ends up holding just that list.
 */
package cn.com.ixdato.travel.modules.flight.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.ixdato.travel.modules.flight.Airline;
import cn.com.ixdato.travel.modules.flight.Airport;
import cn.com.ixdato.travel.modules.flight.SearchCondition;
import cn.com.ixdato.travel.service.TravelDbService;

import com.syledex.core.android.db.SqliteBaseService;
import com.syledex.core.android.utils.StringUtils;

import java.util.List;

public class AirportDbServiceImpl extends TravelDbService implements AirportDbService {
    private static final String INSERT_AIRPORT_SQL = "insert into airport (id, airport_id, iata_code, display_name, nature, alphabet, pinyin) values (?, ?, ?, ?, ?, ?, ?)";
    private static final String INSERT_AIRLINE_SQL = "insert into airline (id, airline_id, iata_code, display_name, nature, alphabet, pinyin) values (?, ?, ?, ?, ?, ?, ?)";
    private static final String DELETE_AIRPORT_SQL = "delete from airport";
    private static final String DELETE_AIRLINE_SQL = "delete from airline";

    /**
     * Full listings are always ordered by the pinyin column, whatever sortKey a caller passes in.
     */
    private final String QUERY_ALL_AIRLINE_SQL = "SELECT * FROM airline ORDER BY " + SORT_KEY_COLUMN;
    private final String QUERY_ALL_AIRPORT_SQL = "SELECT * FROM airport ORDER BY " + SORT_KEY_COLUMN;

    /**
     * The two placeholders take the same pattern, so a row matches when either its display name or
     * its IATA code contains the key.
     */
    private final String QUERY_AIRLINE_BY_KEY_SQL = "SELECT * FROM airline WHERE " + AIRLINE_DISPLAY_NAME_COLUMN + " LIKE ? OR " + IATA_CODE_COLUMN + " LIKE ? ORDER BY " + SORT_KEY_COLUMN;
    private final String QUERY_AIRPORT_BY_KEY_SQL = "SELECT * FROM airport WHERE " + AIRPORT_NAME_COLUMN + " LIKE ? OR " + IATA_CODE_COLUMN + " LIKE ? ORDER BY " + SORT_KEY_COLUMN;

    public static final String AIRPORT_NAME_COLUMN = "display_name";
    public static final String SORT_KEY_COLUMN = "pinyin";
    public static final String AIRPORT_NATURE_COLUMN = "nature";
    public static final String AIRLINE_DISPLAY_NAME_COLUMN = "display_name";
    public static final String AIRLINE_NATURE_COLUMN = "nature";
    public static final String IATA_CODE_COLUMN = "iata_code";
    public static final String ALPHABE_COLUMN = "alphabet";

    public AirportDbServiceImpl(Context context) {
        super(context);
    }

    @Override
    public List<SearchCondition> queryAirlines(String sortKey) {
        return this.query(QUERY_ALL_AIRLINE_SQL, null, new AirlineConditionRowMapper());
    }

    @Override
    public List<SearchCondition> queryAirports(String sortKey) {
        return this.query(QUERY_ALL_AIRPORT_SQL, null, new SearchConditionRowMapper());
    }

    @Override
    public List<SearchCondition> queryAirlines(String key, String sortKey) {
        // A null or empty key skips the LIKE filter and returns the full list through the
        // one-argument overload.
        if (StringUtils.isNotEmpty(key)) {
            // Wrapping the key in % makes a substring match: key "PEK" becomes "%PEK%", which
            // matches codes or names containing PEK anywhere.
            String[] paramArrays = new String[]{"%" + key + "%", "%" + key + "%"};
            return this.query(QUERY_AIRLINE_BY_KEY_SQL, paramArrays, new AirlineConditionRowMapper());
        } else {
            return queryAirlines(sortKey);
        }
    }

    @Override
    public List<SearchCondition> queryAirports(String key, String sortKey) {
        if (StringUtils.isNotEmpty(key)) {
            String[] paramArrays = new String[]{"%" + key + "%", "%" + key + "%"};
            return this.query(QUERY_AIRPORT_BY_KEY_SQL, paramArrays, new SearchConditionRowMapper());
        } else {
            return queryAirports(sortKey);
        }
    }

    @Override
    public void updateAirports(final List<Airport> airports) {
        // The delete and every insert run in one block, so readers are not meant to see a
        // half-filled table; an empty list leaves the table empty.
        this.executeInTransaction(new TransactionBlock() {
            @Override
            public void doInTransaction(SQLiteDatabase db) {
                db.execSQL(DELETE_AIRPORT_SQL);
                for (Airport airport : airports) {
                    // Values follow the column order of INSERT_AIRPORT_SQL; getId() fills both id
                    // and airport_id, and getCnName() goes into display_name.
                    final Object[] params = new Object[]{
                            airport.getId(), airport.getId(), airport.getIata(), airport.getCnName(),
                            airport.getNature(), airport.getAlphabet(), airport.getPinyin()
                    };
                    db.execSQL(INSERT_AIRPORT_SQL, params);
                }
            }
        });
    }

    @Override
    public void updateAirlines(final List<Airline> airlines) {
        this.executeInTransaction(new TransactionBlock() {
            @Override
            public void doInTransaction(SQLiteDatabase db) {
                // Clearing first means the airline table is replaced wholesale rather than merged,
                // so airlines absent from the new list disappear.
                db.execSQL(DELETE_AIRLINE_SQL);
                for (Airline airline : airlines) {
                    // Same column order as INSERT_AIRLINE_SQL, with getId() written to both id and
                    // airline_id.
                    final Object[] params = new Object[]{
                            airline.getId(), airline.getId(), airline.getIata(),
                            airline.getCnName(), airline.getNature(),
                            airline.getAlphabet(), airline.getPinyin()
                    };
                    db.execSQL(INSERT_AIRLINE_SQL, params);
                }
            }
        });
    }

    /**
     * Maps one airline row into a SearchCondition holding display name, IATA code as the
     * abbreviation, and the alphabet column as its sort key.
     */
    private class AirlineConditionRowMapper extends SqliteBaseService.RowMapper<SearchCondition> {
        @Override
        public SearchCondition mapRow(Cursor cursor, int row) {
            SearchCondition searchCondition = new SearchCondition();
            searchCondition.setCnName(getString(cursor, AIRLINE_DISPLAY_NAME_COLUMN));
            // The sort key comes from the alphabet column, while the SQL orders rows by pinyin.
            searchCondition.setSortKey(getString(cursor, ALPHABE_COLUMN));
            searchCondition.setAbbr(getString(cursor, IATA_CODE_COLUMN));
            return searchCondition;
        }
    }

    /**
     * Used for airport rows; reads the same three columns as the airline mapper, since both tables
     * name them display_name, alphabet and iata_code.
     */
    private class SearchConditionRowMapper extends SqliteBaseService.RowMapper<SearchCondition> {
        @Override
        public SearchCondition mapRow(Cursor cursor, int row) {
            SearchCondition searchCondition = new SearchCondition();
            searchCondition.setCnName(getString(cursor, AIRLINE_DISPLAY_NAME_COLUMN));
            searchCondition.setSortKey(getString(cursor, ALPHABE_COLUMN));
            searchCondition.setAbbr(getString(cursor, IATA_CODE_COLUMN));
            return searchCondition;
        }
    }
}
