/*
 * Holds a table of string rows with optional column names, either built from given arrays or
 * parsed from a separator-delimited text stream, and writes it back out as delimited text. Parsing
 * splits each line on the separator and trims every cell. Writing doubles escape characters and
 * wraps any cell that contains the separator. Lookups go by zero-based row and column index, and
 * column names are resolved case-insensitively through getColIndex.
 */
package com.avast.utils.data;

import com.google.common.base.Splitter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Spreadsheet {

  /**
   * Stays empty when the stream constructor is told the first line holds no column names, so
   * getColIndex then returns -1 for every name.
   */
  private String[] cols = new String[0];

  private List<String[]> data = new ArrayList<>();

  private final char separator;

  /**
   * The rows are added to an internal list, but the column array and each row array are kept as
   * given, so later changes to them show through. The separator is fixed to ';' here, and writeTo
   * takes its own separator anyway.
   */
  public Spreadsheet(String[] colNames, List<String[]> data) {
    this.cols = colNames;
    this.data.addAll(data);

    separator = ';';
  }

  /**
   * Uses the platform default charset and ends every line with '\n'. It flushes but does not close
   * the stream, so the caller still owns it.
   */
  public void writeTo(OutputStream out, boolean writeHeaders, char separator, char escapeChar) throws IOException {
    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out));

    if (writeHeaders) {
      bw.write(toLine(cols, separator, escapeChar));
      bw.write('\n');
    }

    for (String[] line : data) {
      bw.write(toLine(line, separator, escapeChar));
      bw.write('\n');
    }

    bw.flush();
  }

  /**
   * Reads the whole stream at once. An empty stream with firstLineIsColNames leaves both the
   * columns and the data empty.
   */
  public Spreadsheet(InputStream input, char separator, boolean firstLineIsColNames) throws IOException {
    this.separator = separator;

    parse(input, firstLineIsColNames);
  }

  public int getColIndex(String colName) {
    //Returns the zero-based position of the column (case-insensitive), or -1 if there is none
    for (int i = 0; i < cols.length; i++) {
      String cn = cols[i];
      if (cn.equalsIgnoreCase(colName)) {
        return i;
      }
    }

    return -1;
  }

  public String[] getColNames() {
    return Arrays.copyOf(cols, cols.length);
  }

  public String getValue(String colName, int row) {
    return getValue(getColIndex(colName), row);
  }

  /**
   * Rows may differ in length, so the column is checked against that row's own length, and null is
   * returned instead of an exception; for row ["a","b"], col 2 gives null.
   */
  public String getValue(int col, int row) {
    if (row < 0 || row >= data.size()) return null;
    String[] cols = data.get(row);
    if (col < 0 || col >= cols.length) return null;
    return cols[col];
  }

  /**
   * Hands out the stored array itself, so changes made by the caller alter the spreadsheet.
   */
  public String[] getRow(int row) {
    if (row < 0 || row >= data.size()) return null;
    return data.get(row);
  }

  public int getRowCount() {
    return data.size();
  }

  private void parse(InputStream input, boolean firstLineIsColNames) throws IOException {
    BufferedReader br = new BufferedReader(new InputStreamReader(input));

    if (firstLineIsColNames) {
      String cols = br.readLine();
      if (cols == null) {
        return;
      }

      // Splitter keeps empty cells, so "a;;b" gives three columns: "a", "", "b".
      this.cols = iterableToArray(Splitter.on(separator).trimResults().split(cols));
    }

    String line;
    while ((line = br.readLine()) != null) {
      // Every line, blank ones included, becomes a row; a blank line gives a one-cell row holding
      // "".
      String[] dts = iterableToArray(Splitter.on(separator).trimResults().split(line));
      data.add(dts);
    }
  }

  private String[] iterableToArray(Iterable<String> in) {
    List<String> list = new ArrayList<>();
    for (String s : in) {
      list.add(s);
    }

    return list.toArray(new String[0]);
  }

  private String[] trimArray(String[] in) {
    String[] out = new String[in.length];
    for (int i = 0; i < in.length; i++) {
      if (in[i] != null) {
        out[i] = in[i].trim();
      }
    }
    return out;
  }

  /**
   * With separator ';' and escape '"', the cell a"b is written as a""b and the cell x;y as "x;y".
   * Escaping runs before wrapping, so the wrapping characters are not doubled.
   */
  private String toLine(String[] cols, char separator, char escapeChar) {
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < cols.length; i++) {
      String col = cols[i];

      col = escape(col, escapeChar);
      // A value holding the separator is enclosed in escape chars, so it stays one column.
      if (col.indexOf(separator) >= 0) {
        col = escapeChar + col + escapeChar;
      }

      sb.append(col);

      if (i < cols.length - 1) {
        sb.append(separator);
      }
    }

    return sb.toString();
  }

  /**
   * Doubles each occurrence of escapeChar, e.g. with '"' the text 5"x becomes 5""x.
   */
  private String escape(String col, char escapeChar) {
    char[] chars = col.toCharArray();

    StringBuilder sb = new StringBuilder();
    for (char c : chars) {
      sb.append(c);
      if (c == escapeChar) {
        sb.append(c);
      }
    }

    return sb.toString();
  }
}
