-- The resource database (cwresources.h2.db, H2 page store) in its plainest form: the tables that
-- the resource providers read, and a few entries of each product kind. Built into the zip named in
-- de/brilaro/cewe/resources/Version.java with H2's RunScript (URL option MV_STORE=FALSE).
-- Article, add-on and transfer blobs are filled from the order service on the first update.
CREATE TABLE properties (key VARCHAR(255), value VARCHAR(4096));
CREATE TABLE xtci_blobs_article (id INT PRIMARY KEY, xmldata VARCHAR(1024));
CREATE TABLE xtci_blobs_addon (id INT PRIMARY KEY, xmldata VARCHAR(1024));
CREATE TABLE xtci_blobs_transfer (id INT PRIMARY KEY, xmldata VARCHAR(1024));
CREATE TABLE xtci_blobs_responses (name VARCHAR(64) PRIMARY KEY, xmldata VARCHAR(1024), lastUpdated DATE);
CREATE TABLE article_addon (articleId INT, addonId INT);
CREATE TABLE article_categories (articleId INT, categoryId INT);
CREATE TABLE article_covers (id INT, type VARCHAR(64));
CREATE TABLE article_papers (id INT, type VARCHAR(64));
CREATE TABLE addon_categories (id INT, name VARCHAR(64));
CREATE TABLE production_definitions (articleId INT PRIMARY KEY, typeId VARCHAR(64), xmlData VARCHAR(1024));
CREATE TABLE layouts (id VARCHAR(255) PRIMARY KEY, imageAreas INT);
CREATE TABLE layouts_filter (idLayout VARCHAR(255), field INT, value VARCHAR(255));
CREATE TABLE styles (id VARCHAR(255) PRIMARY KEY, xmldata VARCHAR(1024));
CREATE TABLE keyaccount_data (keyaccount INT, name VARCHAR(255), description VARCHAR(255));
CREATE TABLE xtci_keyaccountgroups (groupid VARCHAR(64), keyaccount INT, locale VARCHAR(16), generic BOOLEAN);

-- products (ids as the order service replacement serves them): print 10x15, photo book A4 (hard
-- cover, photo paper glossy), wall calendar A3, postcard and postcard XL, photo mug (gift)
INSERT INTO production_definitions VALUES
 (1201, 'PRINT_10x15', '/cw/production_definitions/1201.xml'),
 (6812, 'BOOK_A4_HARD', '/cw/production_definitions/6812.xml'),
 (3301, 'CALENDAR_WALL_A3', '/cw/production_definitions/3301.xml'),
 (8838, 'POSTCARD_CLASSIC', '/cw/production_definitions/8838.xml'),
 (7026, 'POSTCARD_XL', '/cw/production_definitions/7026.xml'),
 (5001, 'GIFT_MUG', '/cw/production_definitions/5001.xml');
INSERT INTO article_categories VALUES
 (1201, 10), (1201, 83927055),
 (6812, 15), (6812, 14),
 (3301, -905969664), (3301, -891285248),
 (8838, 0), (7026, 0), (7026, 23);
INSERT INTO article_covers VALUES (6812, 'hard');
INSERT INTO article_papers VALUES (6812, 'BookPhotopaperGlossy'), (1201, 'PrintNormal'), (3301, 'CalendarPhotopaperGlossy');
INSERT INTO addon_categories VALUES (8615, 'portoPostcard'), (6900, 'additional2Pages');
INSERT INTO xtci_keyaccountgroups VALUES
 ('multicustomer', 23617, 'de_DE', TRUE),
 ('multicustomer', 23617, 'de_AT', TRUE),
 ('retailers', 6822, 'de_DE', FALSE),
 ('retailers', 3018, 'de_DE', FALSE),
 ('default', 23617, 'de_DE', FALSE);

-- P4 start flows, calendar: the wall calendar A3 (3301) with the size, orientation and paper that
-- the calendar's choice steps ask for (SizeA3, Portrait, NormalPrint)
INSERT INTO article_categories VALUES (3301, 335402), (3301, 19), (3301, 313393831);

-- photo book flow: the photo book A4 is upright (size meta category Portrait), which the photo book
-- configuration reads beside its size category A4
INSERT INTO article_categories VALUES (6812, 19);

-- phone cases: the premium (9111) and the silicone case (9112), each a mobile case of its kind, as
-- the phone case service lists them for every phone model (their page comes from the service)
INSERT INTO production_definitions VALUES (9111, 'MOBILECASE_PREMIUM', '/cw/production_definitions/9111.xml');
INSERT INTO production_definitions VALUES (9112, 'MOBILECASE_SILICON', '/cw/production_definitions/9112.xml');
INSERT INTO article_categories VALUES (9111, -1317601280), (9111, -1317600512), (9112, -1317601280), (9112, -1317600000);

-- wall art: the photo canvas 30x40 (4301), a photoscreen whose size category (s30x40) gives the
-- rectangular aspect that the wall art's aspect step reads
INSERT INTO production_definitions VALUES (4301, 'PHOTOSCREEN_30x40', '/cw/production_definitions/4301.xml');
INSERT INTO article_categories VALUES (4301, 53), (4301, 84009000);

-- greeting cards: the classic folded card (9101, the cards' format CLASSIC)
INSERT INTO production_definitions VALUES (9101, 'CARD_CLASSIC', '/cw/production_definitions/9101.xml');
INSERT INTO article_categories VALUES (9101, 105);

-- event boxes: the photo gift boxes for Valentine's Day (7996) and Easter (7997), the articles of
-- their product pages
INSERT INTO production_definitions VALUES (7996, 'EVENTBOX_VALENTINE', '/cw/production_definitions/7996.xml'), (7997, 'EVENTBOX_EASTER', '/cw/production_definitions/7997.xml');
INSERT INTO article_categories VALUES (7996, -352321536), (7996, -352276758), (7997, -352321536), (7997, -352317778);

-- postcards (style choice and editor): both postcards are direct postcards, which the postcard
-- editor makes its templates of
INSERT INTO article_categories VALUES (8838, 5), (7026, 5);

-- posters: the premium poster 30x40 on glossy paper (4401), a poster whose paper (the wall art's
-- paper step) and size category (s30x40: the rectangular aspect) the wall art's steps read
INSERT INTO production_definitions VALUES (4401, 'POSTER_30x40', '/cw/production_definitions/4401.xml');
INSERT INTO article_categories VALUES (4401, 40), (4401, 84009000);
INSERT INTO article_papers VALUES (4401, 'PPremiumGlossy');

-- wall decorations of the other materials: acrylic glass (4501), aluminium (4502) and foam board
-- (4503), 30x40 each, shop articles of the wall decoration (wallDeco) with their material category
INSERT INTO production_definitions VALUES
 (4501, 'WALLDECO_ACRYL_30x40', '/cw/production_definitions/4501.xml'),
 (4502, 'WALLDECO_ALU_30x40', '/cw/production_definitions/4502.xml'),
 (4503, 'WALLDECO_FOAM_30x40', '/cw/production_definitions/4503.xml');
INSERT INTO article_categories VALUES
 (4501, 17891494), (4501, 65536), (4501, 84009000),
 (4502, 17935643), (4502, 65536), (4502, 84009000),
 (4503, 17933023), (4503, 65536), (4503, 84009000);

-- wall calendars in a second size and paper: the wall calendar A4 landscape on glossy print paper
-- (3302), with the size, orientation and paper that the calendar's choice steps ask for
INSERT INTO production_definitions VALUES (3302, 'CALENDAR_WALL_A4_LANDSCAPE', '/cw/production_definitions/3302.xml');
INSERT INTO article_categories VALUES (3302, -905969664), (3302, -891285248), (3302, 335381), (3302, 20), (3302, 313394512);

-- desk calendars: the square desk calendar 14x14 (3401), a table calendar of size s14x14 on matt
-- print paper (the price list's paper step for the calendar's type and size)
INSERT INTO production_definitions VALUES (3401, 'CALENDAR_TABLE_14x14', '/cw/production_definitions/3401.xml');
INSERT INTO article_categories VALUES (3401, -905969664), (3401, -891258368), (3401, 83943438), (3401, 313393831);

-- advent calendars, one of each kind with the filling, size and orientation that its choice steps
-- ask for: chocolates A4 landscape (7789), pralines A4 portrait (7790), to fill yourself landscape (7725)
INSERT INTO production_definitions VALUES
 (7789, 'ADVENT_CHOCOLATES_A4_LANDSCAPE', '/cw/production_definitions/7789.xml'),
 (7790, 'ADVENT_PRALINES_A4_PORTRAIT', '/cw/production_definitions/7790.xml'),
 (7725, 'ADVENT_SELF_FILLING_LANDSCAPE', '/cw/production_definitions/7725.xml');
INSERT INTO article_categories VALUES
 (7789, -891245312), (7789, -1061151200), (7789, 335381), (7789, 20),
 (7790, -891245312), (7790, -1061093854), (7790, 335381), (7790, 19),
 (7725, -891245312), (7725, -1061099776), (7725, 20);

-- instant prints: the instant print 10x15 (1301, the instant prints' standard format), printed at a
-- store (order group 23 of the ordering details)
INSERT INTO production_definitions VALUES (1301, 'PRINT_INSTANT_10x15', '/cw/production_definitions/1301.xml');
INSERT INTO article_categories VALUES (1301, 420478976), (1301, 420481551), (1301, 83927055);

-- price list: the photo book type Large (A4) shows the price of its fixed article, the large photo
-- book A4 (9206, ViewCreatorPhotobook.BookType), which the app asks the order service for by its
-- production definition
INSERT INTO production_definitions VALUES (9206, 'BOOK_A4_LARGE', '/cw/production_definitions/9206.xml');
