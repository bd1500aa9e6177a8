-- One issue in place of one the app has downloaded: three pages, the second with two vertical pages under it.
INSERT INTO issues (id, publicationName, publisherMail, publicationURL) VALUES (1, 'Sample Magazine', 'editor@example.com, ads@example.com', 'www.example.com');
INSERT INTO pages (id, issue, sequence, sequential_page, name, thumb, iphoneImage, pdf) VALUES (20, 1, 3, 3, 'Back cover', 'p3_t.png', 'p3.png', 'p3.pdf');
INSERT INTO pages (id, issue, sequence, sequential_page, name, thumb, iphoneImage, pdf) VALUES (30, 1, 1, 1, 'Cover', 'p1_t.png', 'p1.png', 'p1.pdf');
INSERT INTO pages (id, issue, sequence, sequential_page, name, thumb, iphoneImage, pdf) VALUES (10, 1, 2, 2, 'Feature', 'p2_t.png', 'p2.png', 'p2.pdf');
INSERT INTO specpages (parent, specpagetype, id, name, url, thumb, pdf, sequence, iphoneImage, sequential_page) VALUES (10, 'vertical', 21, 'Feature, part 2', 'v21.png', 'v21_t.png', 'v21.pdf', 1, 'v21_l.png', 2);
INSERT INTO specpages (parent, specpagetype, id, name, url, thumb, pdf, sequence, iphoneImage, sequential_page) VALUES (10, 'vertical', 22, 'Feature, part 3', 'v22.png', 'v22_t.png', 'v22.pdf', 2, 'v22_l.png', 2);
