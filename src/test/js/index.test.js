const test = require('node:test');
const assert = require('node:assert');
const path = require('node:path');
const { JSDOM } = require('jsdom');

const PAGE = path.join(__dirname, '../../main/assets/www/index.html');

// Loads the page with its data and a fake AndroidTTS bridge that records the calls it gets.
async function open(available = true) {
  const calls = [];
  const dom = await JSDOM.fromFile(PAGE, {
    runScripts: 'dangerously',
    resources: 'usable',
    beforeParse(window) {
      window.HTMLElement.prototype.scrollIntoView = () => {};
      window.AndroidTTS = {
        isAvailable: () => available,
        speakWithVoice: (...args) => calls.push(['speak', ...args]),
        stop: () => calls.push(['stop']),
      };
    },
  });
  await new Promise((resolve) => dom.window.addEventListener('load', resolve));
  const { window } = dom;
  const $ = (id) => window.document.getElementById(id);
  const choose = (id, value) => { $(id).value = value; $(id).dispatchEvent(new window.Event('change')); };
  return { window, $, choose, calls };
}

test('a chosen book and chapter show their numbered verses', async () => {
  const { $, choose } = await open();
  assert.strictEqual($('book').options.length, 17);
  choose('book', 'john');
  choose('chapter', '3');
  assert.strictEqual($('v16').textContent, '16For God so loved the world, that he gave his only Son, ' +
    'that whoever believes in him should not perish but have eternal life.');
});

test('a jump marks the verse, and a book or chapter the text lacks leaves the page', async () => {
  const { window, $ } = await open();
  window.onWidgetJumpToVerse('romans', 12, 12);
  assert.strictEqual($('book').value, 'romans');
  assert.strictEqual($('v12').className, 'marked');
  assert.strictEqual($('v2').className, '');
  const before = $('verses').innerHTML;
  window.onWidgetJumpToVerse('genesis', 1, 1);
  window.onWidgetJumpToVerse('romans', 99, 1);
  assert.strictEqual($('verses').innerHTML, before);
  assert.strictEqual($('book').value, 'romans');
});

test('Listen reads from the marked verse with the chosen voice, Done reads on, Stop ends', async () => {
  const { window, $, choose, calls } = await open();
  window.onWidgetJumpToVerse('romans', 12, 2);
  choose('voice', 'female');
  choose('rate', '1.25');
  $('listen').click();
  assert.deepStrictEqual(calls[0].slice(0, 5), ['speak',
    'Do not be conformed to this world, but be transformed by the renewal of your mind.', 1.25, 1.0, 'female']);
  assert.match(calls[0][5], /^[A-Za-z0-9]+$/);
  $('stop').click();
  window.onAndroidTTSDone(calls[0][5]);
  assert.deepStrictEqual(calls.slice(1), [['stop']]);

  $('listen').click();
  window.onAndroidTTSDone(calls[2][5]);
  assert.strictEqual(calls[3][1], 'Rejoice in hope, be patient in tribulation, be constant in prayer.');
  window.onAndroidTTSDone(calls[3][5]);
  assert.strictEqual(calls.length, 4);
});

test('an error stops the reading and says so; without speech Listen says it is not ready', async () => {
  const { window, $, calls } = await open();
  window.onWidgetJumpToVerse('romans', 12, 2);
  $('listen').click();
  window.onAndroidTTSError(calls[0][5]);
  window.onAndroidTTSDone(calls[0][5]);
  assert.strictEqual(calls.length, 1);
  assert.match($('msg').textContent, /error/);

  const silent = await open(false);
  silent.$('listen').click();
  assert.strictEqual(silent.calls.length, 0);
  assert.match(silent.$('msg').textContent, /not ready/);
});
