/*
 * Reads article records from a semicolon-separated file that has one header line and exactly 37
 * columns per row, turning each row into an Article; otherwise the class holds those values behind
 * plain getters and setters. Numeric columns are trimmed and parsed as integers, text columns are
 * kept as read, and flag columns become true when they contain an X. Any bad row aborts the whole
 * read with an exception, so no partial list is returned.
 */
package de.brilaro.cewe.prints;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Article {

    /**
     * Columns 0 to 6: the two ids are parsed as integers, and the texts keep any surrounding
     * spaces.
     */
    private Integer artgrpID;
    private String artgrpName;
    private String subGroup;
    private Integer opsArtID;
    private String deName;
    private String opsName;
    private String orderTXT;
    /**
     * Columns 7 to 16, one integer per field in declaration order.
     */
    private Integer fc_icos_id;
    private Integer fm_icos_id;
    private Integer cc_icos_id;
    private Integer cm_icos_id;
    private Integer fo_icos_id;
    private Integer ko_icos_id;
    private Integer kc_icos_id;
    private Integer dc_icos_id;
    private Integer wc_icos_id;
    private Integer ft_icos_id;
    /**
     * Columns 17 to 24, all parsed as integers: the ids, the size in millimetres, the three DPI
     * values and minimunFontsizeInPt.
     */
    private Integer ipsProductID;
    private Integer euroArtID;
    private Integer heightInMM;
    private Integer widthInMM;
    private Integer DPI;
    private Integer DPIGreen;
    private Integer DPIYellow;
    private Integer minimunFontsizeInPt;
    /**
     * Columns 25 to 27, stored untrimmed.
     */
    private String cover;
    private String materialType;
    private String formatType;
    /**
     * Columns 28 and 29, parsed as integers.
     */
    private Integer minPages;
    private Integer maxPages;
    /**
     * Columns 30 to 34. Each is true when its trimmed cell contains an upper-case X anywhere, so
     * "X" and "XX" give true while "x" or an empty cell give false.
     */
    private Boolean design;
    private Boolean video;
    private Boolean map;
    private Boolean motif;
    private Boolean giftBox;
    /**
     * Column 35, an integer amount; a decimal value such as "12,50" fails to parse.
     */
    private Integer retailPriceInCt;
    /**
     * Column 36, the last column, read with the same X rule as the other flags.
     */
    private Boolean express;

    /**
     * Reads the whole file in one pass and returns the articles in file order; an empty file or
     * one holding only a header gives an empty list. FileReader is built from the file alone, so
     * the platform default character set is used.
     */
    public static List<Article> readFromCSV(File file) throws IOException {
        // Rows are only returned after the loop finishes, which is why one failing row also
        // discards every row read before it.
        List<Article> articles = new ArrayList<>();
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(file))) {
            //skip header
            bufferedReader.readLine();

            String line;
            // Each pass reads one physical line. A quoted field containing a semicolon gets no
            // special treatment, so it splits into extra parts and fails the 37-part check.
            while ((line = bufferedReader.readLine()) != null) {
                // String.split drops trailing empty strings. A row whose last cells are empty, for
                // example one ending in ";" with express left blank, therefore yields fewer than
                // 37 parts and is rejected below.
                String[] split = line.split(";");
                Article article = new Article();

                // The count is checked before any parsing, so an empty line (one part) also fails
                // here and aborts the file; the try block closes the reader as the exception
                // escapes.
                if (split.length != 37) {
                    throw new IllegalArgumentException("your csv should have 37 fields. You submitted: " + split.length + " fields.");
                }

                // Integer.parseInt throws NumberFormatException for an empty or non-numeric cell.
                // For example, " 12 " parses to 12 after trim, but "" or "12.0" fails and ends the
                // read.
                article.artgrpID = Integer.parseInt(split[0].trim());
                article.artgrpName = split[1];
                article.subGroup = split[2];
                article.opsArtID = Integer.parseInt(split[3].trim());
                article.deName = split[4];
                article.opsName = split[5];
                article.orderTXT = split[6];
                article.fc_icos_id = Integer.parseInt(split[7].trim());
                article.fm_icos_id = Integer.parseInt(split[8].trim());
                article.cc_icos_id = Integer.parseInt(split[9].trim());
                article.cm_icos_id = Integer.parseInt(split[10].trim());
                article.fo_icos_id = Integer.parseInt(split[11].trim());
                article.ko_icos_id = Integer.parseInt(split[12].trim());
                article.kc_icos_id = Integer.parseInt(split[13].trim());
                article.dc_icos_id = Integer.parseInt(split[14].trim());
                article.wc_icos_id = Integer.parseInt(split[15].trim());
                article.ft_icos_id = Integer.parseInt(split[16].trim());
                article.ipsProductID = Integer.parseInt(split[17].trim());
                article.euroArtID = Integer.parseInt(split[18].trim());
                article.heightInMM = Integer.parseInt(split[19].trim());
                article.widthInMM = Integer.parseInt(split[20].trim());
                article.DPI = Integer.parseInt(split[21].trim());
                article.DPIGreen = Integer.parseInt(split[22].trim());
                article.DPIYellow = Integer.parseInt(split[23].trim());
                article.minimunFontsizeInPt = Integer.parseInt(split[24].trim());
                article.cover = split[25];
                article.materialType = split[26];
                article.formatType = split[27];
                article.minPages = Integer.parseInt(split[28].trim());
                article.maxPages = Integer.parseInt(split[29].trim());
                article.design = split[30].trim().contains("X");
                article.video = split[31].trim().contains("X");
                article.map = split[32].trim().contains("X");
                article.motif = split[33].trim().contains("X");
                article.giftBox = split[34].trim().contains("X");
                article.retailPriceInCt = Integer.parseInt(split[35].trim());
                article.express = split[36].trim().contains("X");

                articles.add(article);
            }
        }
        return articles;
    }

    /**
     * Accessors return boxed values. On an Article built with new Article() rather than
     * readFromCSV, every getter returns null, so unboxing such a value throws
     * NullPointerException.
     */
    public Integer getArtgrpID() {
        return artgrpID;
    }

    public void setArtgrpID(Integer artgrpID) {
        this.artgrpID = artgrpID;
    }

    public String getArtgrpName() {
        return artgrpName;
    }

    public void setArtgrpName(String artgrpName) {
        this.artgrpName = artgrpName;
    }

    public String getSubGroup() {
        return subGroup;
    }

    public void setSubGroup(String subGroup) {
        this.subGroup = subGroup;
    }

    public Integer getOpsArtID() {
        return opsArtID;
    }

    public void setOpsArtID(Integer opsArtID) {
        this.opsArtID = opsArtID;
    }

    public String getDeName() {
        return deName;
    }

    public void setDeName(String deName) {
        this.deName = deName;
    }

    public String getOpsName() {
        return opsName;
    }

    public void setOpsName(String opsName) {
        this.opsName = opsName;
    }

    public String getOrderTXT() {
        return orderTXT;
    }

    public void setOrderTXT(String orderTXT) {
        this.orderTXT = orderTXT;
    }

    public Integer getFc_icos_id() {
        return fc_icos_id;
    }

    public void setFc_icos_id(Integer fc_icos_id) {
        this.fc_icos_id = fc_icos_id;
    }

    public Integer getFm_icos_id() {
        return fm_icos_id;
    }

    public void setFm_icos_id(Integer fm_icos_id) {
        this.fm_icos_id = fm_icos_id;
    }

    public Integer getCc_icos_id() {
        return cc_icos_id;
    }

    public void setCc_icos_id(Integer cc_icos_id) {
        this.cc_icos_id = cc_icos_id;
    }

    public Integer getCm_icos_id() {
        return cm_icos_id;
    }

    public void setCm_icos_id(Integer cm_icos_id) {
        this.cm_icos_id = cm_icos_id;
    }

    public Integer getFo_icos_id() {
        return fo_icos_id;
    }

    public void setFo_icos_id(Integer fo_icos_id) {
        this.fo_icos_id = fo_icos_id;
    }

    public Integer getKo_icos_id() {
        return ko_icos_id;
    }

    public void setKo_icos_id(Integer ko_icos_id) {
        this.ko_icos_id = ko_icos_id;
    }

    public Integer getKc_icos_id() {
        return kc_icos_id;
    }

    public void setKc_icos_id(Integer kc_icos_id) {
        this.kc_icos_id = kc_icos_id;
    }

    public Integer getDc_icos_id() {
        return dc_icos_id;
    }

    public void setDc_icos_id(Integer dc_icos_id) {
        this.dc_icos_id = dc_icos_id;
    }

    public Integer getWc_icos_id() {
        return wc_icos_id;
    }

    public void setWc_icos_id(Integer wc_icos_id) {
        this.wc_icos_id = wc_icos_id;
    }

    public Integer getFt_icos_id() {
        return ft_icos_id;
    }

    public void setFt_icos_id(Integer ft_icos_id) {
        this.ft_icos_id = ft_icos_id;
    }

    public Integer getIpsProductID() {
        return ipsProductID;
    }

    public void setIpsProductID(Integer ipsProductID) {
        this.ipsProductID = ipsProductID;
    }

    public Integer getEuroArtID() {
        return euroArtID;
    }

    public void setEuroArtID(Integer euroArtID) {
        this.euroArtID = euroArtID;
    }

    public Integer getHeightInMM() {
        return heightInMM;
    }

    public void setHeightInMM(Integer heightInMM) {
        this.heightInMM = heightInMM;
    }

    public Integer getWidthInMM() {
        return widthInMM;
    }

    public void setWidthInMM(Integer widthInMM) {
        this.widthInMM = widthInMM;
    }

    public Integer getDPI() {
        return DPI;
    }

    public void setDPI(Integer DPI) {
        this.DPI = DPI;
    }

    public Integer getDPIGreen() {
        return DPIGreen;
    }

    public void setDPIGreen(Integer DPIGreen) {
        this.DPIGreen = DPIGreen;
    }

    public Integer getDPIYellow() {
        return DPIYellow;
    }

    public void setDPIYellow(Integer DPIYellow) {
        this.DPIYellow = DPIYellow;
    }

    public Integer getMinimunFontsizeInPt() {
        return minimunFontsizeInPt;
    }

    public void setMinimunFontsizeInPt(Integer minimunFontsizeInPt) {
        this.minimunFontsizeInPt = minimunFontsizeInPt;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getMaterialType() {
        return materialType;
    }

    public void setMaterialType(String materialType) {
        this.materialType = materialType;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public Integer getMinPages() {
        return minPages;
    }

    public void setMinPages(Integer minPages) {
        this.minPages = minPages;
    }

    public Integer getMaxPages() {
        return maxPages;
    }

    public void setMaxPages(Integer maxPages) {
        this.maxPages = maxPages;
    }

    /**
     * Flags are Boolean objects; readFromCSV always sets true or false, but a setter can store
     * null.
     */
    public Boolean getDesign() {
        return design;
    }

    public void setDesign(Boolean design) {
        this.design = design;
    }

    public Boolean getVideo() {
        return video;
    }

    public void setVideo(Boolean video) {
        this.video = video;
    }

    public Boolean getMap() {
        return map;
    }

    public void setMap(Boolean map) {
        this.map = map;
    }

    public Boolean getMotif() {
        return motif;
    }

    public void setMotif(Boolean motif) {
        this.motif = motif;
    }

    public Boolean getGiftBox() {
        return giftBox;
    }

    public void setGiftBox(Boolean giftBox) {
        this.giftBox = giftBox;
    }

    public Integer getRetailPriceInCt() {
        return retailPriceInCt;
    }

    public void setRetailPriceInCt(Integer retailPriceInCt) {
        this.retailPriceInCt = retailPriceInCt;
    }

    public Boolean getExpress() {
        return express;
    }

    public void setExpress(Boolean express) {
        this.express = express;
    }
}
