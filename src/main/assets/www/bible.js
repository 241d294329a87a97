// The text the reader shows: each book's key (as the widget sends it), display name and
// chapters of numbered verses, in Bible order.
window.BIBLE = [
  {"key": "matthew", "name": "Matthew", "chapters": {"6": {"33": "But seek first the kingdom of God and his righteousness, and all these things will be added to you."}, "11": {"28": "Come to me, all who labor and are heavy laden, and I will give you rest."}, "28": {"20": "And behold, I am with you always, to the end of the age."}}},
  {"key": "mark", "name": "Mark", "chapters": {"10": {"27": "With man it is impossible, but not with God. For all things are possible with God."}}},
  {"key": "luke", "name": "Luke", "chapters": {"1": {"37": "For nothing will be impossible with God."}}},
  {"key": "john", "name": "John", "chapters": {"1": {"1": "In the beginning was the Word, and the Word was with God, and the Word was God."}, "3": {"16": "For God so loved the world, that he gave his only Son, that whoever believes in him should not perish but have eternal life."}, "8": {"12": "I am the light of the world. Whoever follows me will not walk in darkness."}, "14": {"6": "Jesus said to him, 'I am the way, and the truth, and the life. No one comes to the Father except through me.'"}, "17": {"3": "And this is eternal life, that they know you, the only true God, and Jesus Christ whom you have sent."}}},
  {"key": "acts", "name": "Acts", "chapters": {"1": {"8": "But you will receive power when the Holy Spirit has come upon you."}}},
  {"key": "romans", "name": "Romans", "chapters": {"8": {"28": "And we know that for those who love God all things work together for good, for those who are called according to his purpose."}, "12": {"2": "Do not be conformed to this world, but be transformed by the renewal of your mind.", "12": "Rejoice in hope, be patient in tribulation, be constant in prayer."}}},
  {"key": "1corinthians", "name": "1 Corinthians", "chapters": {"13": {"13": "So now faith, hope, and love abide, these three; but the greatest of these is love."}}},
  {"key": "galatians", "name": "Galatians", "chapters": {"2": {"20": "I have been crucified with Christ. It is no longer I who live, but Christ who lives in me."}}},
  {"key": "ephesians", "name": "Ephesians", "chapters": {"2": {"8": "For by grace you have been saved through faith. And this is not your own doing; it is the gift of God."}}},
  {"key": "philippians", "name": "Philippians", "chapters": {"4": {"13": "I can do all things through him who strengthens me."}}},
  {"key": "colossians", "name": "Colossians", "chapters": {"3": {"2": "Set your minds on things that are above, not on things that are on earth."}}},
  {"key": "2timothy", "name": "2 Timothy", "chapters": {"1": {"7": "For God gave us a spirit not of fear but of power and love and self-control."}}},
  {"key": "hebrews", "name": "Hebrews", "chapters": {"11": {"1": "Now faith is the assurance of things hoped for, the conviction of things not seen."}}},
  {"key": "james", "name": "James", "chapters": {"1": {"22": "But be doers of the word, and not hearers only, deceiving yourselves."}}},
  {"key": "1peter", "name": "1 Peter", "chapters": {"5": {"7": "Casting all your anxieties on him, because he cares for you."}}},
  {"key": "1john", "name": "1 John", "chapters": {"4": {"19": "We love because he first loved us."}}},
  {"key": "revelation", "name": "Revelation", "chapters": {"21": {"4": "He will wipe away every tear from their eyes, and death shall be no more."}}}
];
