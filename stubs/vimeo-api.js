// Stand-in for the Vimeo API (v3 JSON), for runs and tests here: a small HTTP server on
// 127.0.0.1 that answers the app's requests from vimeo-data.json beside it, filtering and paging
// for real. Usage: node stubs/vimeo-api.js [port]   (port 0 picks a free one; the first line
// printed is "listening on http://127.0.0.1:PORT").
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'vimeo-data.json'), 'utf8'));

function pictures(base, kind, id) {
  return {
    sizes: [100, 200, 295, 640, 960].map((width) => ({
      width, height: Math.round(width * 9 / 16), link: `${base}/pictures/${kind}/${id}_${width}.jpg`,
    })),
  };
}

function user(base, id) {
  const u = data.users.find((x) => x.id === id);
  return { uri: `/users/${u.id}`, name: u.name, link: `https://vimeo.com/user${u.id}`, pictures: pictures(base, 'user', u.id) };
}

function video(base, v) {
  const comments = data.comments.filter((c) => c.video === v.id).length;
  return {
    uri: `/videos/${v.id}`, name: v.name, link: `https://vimeo.com/${v.id}`, duration: v.duration,
    created_time: v.created, stats: { plays: v.plays },
    metadata: { connections: { likes: { total: v.likes }, comments: { uri: `/videos/${v.id}/comments`, total: comments } } },
    user: user(base, v.user), pictures: pictures(base, 'video', v.id),
  };
}

function channel(base, c) {
  return {
    uri: `/channels/${c.id}`, name: c.name, link: `https://vimeo.com/channels/${c.id}`, created_time: c.created,
    pictures: pictures(base, 'channel', c.id),
  };
}

// A category whose data says "pictures": false is answered without pictures.
function category(base, c) {
  return {
    uri: `/categories/${c.id}`, name: c.name, link: `https://vimeo.com/categories/${c.id}`,
    pictures: c.pictures === false ? undefined : pictures(base, 'category', c.id),
  };
}

function comment(base, c) {
  return {
    uri: `/videos/${c.video}/comments/${c.id}`, text: c.text, created_on: c.created,
    link: `https://vimeo.com/${c.video}#comment_${c.id}`, user: user(base, c.user),
  };
}

function contains(name, query) {
  return name.toLowerCase().includes((query || '').toLowerCase());
}

// One page of items: total, page, per_page, data; a page past the last one is refused.
function page(items, params) {
  const perPage = Math.min(parseInt(params.get('per_page') || '25', 10), 100);
  const number = parseInt(params.get('page') || '1', 10);
  const last = Math.max(1, Math.ceil(items.length / perPage));
  if (!(number >= 1 && number <= last)) {
    return [400, { error: 'Page is out of bounds. The last page is ' + last + '.' }];
  }
  return [200, { total: items.length, page: number, per_page: perPage, data: items.slice((number - 1) * perPage, number * perPage) }];
}

const notFound = [404, { error: "The requested page couldn't be found." }];

function answer(url, base) {
  const params = url.searchParams;
  const parts = url.pathname.split('/').filter(Boolean);
  const videos = (test) => data.videos.filter(test).map((v) => video(base, v));
  if (url.pathname === '/videos') return page(videos((v) => contains(v.name, params.get('query'))), params);
  if (url.pathname === '/channels') {
    return page(data.channels.filter((c) => contains(c.name, params.get('query'))).map((c) => channel(base, c)), params);
  }
  if (url.pathname === '/categories') return page(data.categories.map((c) => category(base, c)), params);
  if (parts.length !== 3) return notFound;
  const [kind, id, what] = parts;
  const number = parseInt(id, 10);
  if (kind === 'users' && what === 'videos' && data.users.some((u) => u.id === number)) {
    return page(videos((v) => v.user === number), params);
  }
  if (kind === 'channels' && what === 'videos' && data.channels.some((c) => c.id === number)) {
    return page(videos((v) => v.channel === number), params);
  }
  if (kind === 'categories' && what === 'videos' && data.categories.some((c) => c.id === id)) {
    return page(videos((v) => v.category === id), params);
  }
  if (kind === 'videos' && what === 'comments' && data.videos.some((v) => v.id === number)) {
    return page(data.comments.filter((c) => c.video === number).map((c) => comment(base, c)), params);
  }
  return notFound;
}

const server = http.createServer((req, res) => {
  const base = `http://${req.headers.host}`;
  let status;
  let body;
  if (req.method !== 'GET') {
    [status, body] = [405, { error: 'Only GET is served here.' }];
  } else if (!/^bearer \S+/i.test(req.headers.authorization || '')) {
    [status, body] = [401, { error: 'You must provide a valid authenticated access token.' }];
  } else {
    [status, body] = answer(new URL(req.url, base), base);
  }
  res.writeHead(status, { 'Content-Type': 'application/vnd.vimeo.*+json;version=3.4' });
  res.end(JSON.stringify(body));
});

server.listen(parseInt(process.argv[2] || '8080', 10), '127.0.0.1', () => {
  console.log(`listening on http://127.0.0.1:${server.address().port}`);
});
