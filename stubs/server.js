// Stand-in for the app's server (http://api.example/apinew/), which can't be had here.
// Answers from stubs/catalog.json. Activation (api.code) always refuses: status is never
// "001", so the app's licence check stays in force.
// Usage: node stubs/server.js PORT   (listens on 127.0.0.1 only)
const http = require('http');
const path = require('path');
const fs = require('fs');

const port = Number(process.argv[2]);
if (!port) { console.error('usage: node stubs/server.js PORT'); process.exit(1); }
const cat = JSON.parse(fs.readFileSync(path.join(__dirname, 'catalog.json'), 'utf8'));

const pack = ({ id, name, type, parent_id }) => ({ id, name, type, parent_id });
const bouquets = (vod, parent) =>
  ({ bouquets: cat.packages.filter(p => !!p.vod === vod && p.parent_id === parent).map(pack) });

const routes = {
  'api.code': q => {
    const out = { authentification: [{ status: '002', msg: cat.refusal }] };
    if (Object.hasOwn(cat.renew, q.code || '')) out.renew = cat.renew[q.code];
    return out;
  },
  'api.bouquets': q => bouquets(false, q.parent_id ? Number(q.parent_id) : -1),
  'api.vodbouquets': q => bouquets(true, Number(q.parent_id)),
  'api.channels': q => ({ channels: cat.channels.filter(c => c.package_id === Number(q.package_id)) }),
  'api.vodchannels': q => ({ channels: cat.vodchannels.filter(c => c.package_id === Number(q.package_id)) }),
  'api.version': () => cat.version,
};

http.createServer((req, res) => {
  let body = '';
  req.on('data', d => { body += d; });
  req.on('end', () => {
    const url = new URL(req.url, 'http://localhost');
    const m = url.pathname.match(/^\/apinew\/([\w.]+)\/?$/);
    const route = m && routes[m[1]];
    const q = Object.fromEntries(new URLSearchParams(url.search));
    Object.assign(q, Object.fromEntries(new URLSearchParams(body)));
    res.writeHead(route ? 200 : 404, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(route ? route(q) : { error: 'not found' }));
  });
}).listen(port, '127.0.0.1', () => {
  console.log(`stub server listening on http://127.0.0.1:${port}/apinew/`);
});
